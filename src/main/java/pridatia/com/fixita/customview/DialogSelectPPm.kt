/*
 * Shows a non-cancellable dialog of six buttons, each mapped to a code string, and records which
 * one the user presses. The constructor's ppm value picks the button to highlight; null or an
 * unknown code leaves all buttons in the neutral style. A tap on one of the first five buttons
 * stores its code and label and closes the dialog. The sixth button stores an empty code and shows
 * an alert in place of a normal close. Callers read the result through getPPM and getButtonText
 * once the dialog has gone.
 */
package pridatia.com.fixita.customview

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.StrictMode
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import pridatia.com.fixita.customer.R

/**
 * ppm holds the current code on entry and is overwritten by onClick, so after dismissal it is the
 * chosen code, or the original value if no button was pressed.
 */
class DialogSelectPPm(var activity: Activity, var ppm: String?) : Dialog(activity), View.OnClickListener {
    /**
     * Stays empty until a button is pressed, because only onClick assigns it.
     */
    private var ppmText = "";
    init {

        // The title feature has to be requested before setContentView, or Android rejects the
        // request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_ppm);
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Runs after setContentView so the window exists: the dialog spans the full width and
        // takes its content's height.
        this.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // With both disabled, neither the back key nor an outside tap closes the dialog, so a
        // button press is the user's only way out.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        findViewById<View>(R.id.bt0DTS).setOnClickListener(this)
        findViewById<View>(R.id.bt201DTS).setOnClickListener(this)
        findViewById<View>(R.id.bt301DTS).setOnClickListener(this)
        findViewById<View>(R.id.bt401DTS).setOnClickListener(this)
        findViewById<View>(R.id.bt501DTS).setOnClickListener(this)
        findViewById<View>(R.id.bt600DTS).setOnClickListener(this)
        // Only the matched button is restyled here; the others keep their layout appearance.
        when (ppm) {
            "0" -> {
                findViewById<Button>(R.id.bt0DTS).setTextColor(Color.WHITE)
                findViewById<Button>(R.id.bt0DTS).setBackgroundResource(R.drawable.bg_blue_corner_color_blue)
            }
            "1" ->{
                findViewById<Button>(R.id.bt201DTS).setTextColor(Color.WHITE)
                findViewById<Button>(R.id.bt201DTS).setBackgroundResource(R.drawable.bg_blue_corner_color_blue)
            }
            "2" ->{
                findViewById<Button>(R.id.bt301DTS).setTextColor(Color.WHITE)
                findViewById<Button>(R.id.bt301DTS).setBackgroundResource(R.drawable.bg_blue_corner_color_blue)
            }
            "3" -> {
                findViewById<Button>(R.id.bt401DTS).setTextColor(Color.WHITE)
                findViewById<Button>(R.id.bt401DTS).setBackgroundResource(R.drawable.bg_blue_corner_color_blue)
            }
            "4" -> {
                findViewById<Button>(R.id.bt501DTS).setTextColor(Color.WHITE)
                findViewById<Button>(R.id.bt501DTS).setBackgroundResource(R.drawable.bg_blue_corner_color_blue)
            }
            "" -> {
                findViewById<Button>(R.id.bt600DTS).setTextColor(Color.WHITE)
                findViewById<Button>(R.id.bt600DTS).setBackgroundResource(R.drawable.bg_red_corner_color_red)
            }

            else -> {
                findViewById<Button>(R.id.bt0DTS).setTextColor(activity.resources.getColor(R.color.gray))
                findViewById<Button>(R.id.bt201DTS).setTextColor(activity.resources.getColor(R.color.gray))
                findViewById<Button>(R.id.bt301DTS).setTextColor(activity.resources.getColor(R.color.gray))
                findViewById<Button>(R.id.bt401DTS).setTextColor(activity.resources.getColor(R.color.gray))
                findViewById<Button>(R.id.bt501DTS).setTextColor(activity.resources.getColor(R.color.gray))
                findViewById<Button>(R.id.bt600DTS).setTextColor(activity.resources.getColor(R.color.color_ocs))

                findViewById<Button>(R.id.bt0DTS).setBackgroundResource(R.drawable.bg_white_corner_color_gray)
                findViewById<Button>(R.id.bt201DTS).setBackgroundResource(R.drawable.bg_white_corner_color_gray)
                findViewById<Button>(R.id.bt301DTS).setBackgroundResource(R.drawable.bg_white_corner_color_gray)
                findViewById<Button>(R.id.bt401DTS).setBackgroundResource(R.drawable.bg_white_corner_color_gray)
                findViewById<Button>(R.id.bt501DTS).setBackgroundResource(R.drawable.bg_white_corner_color_gray)
                findViewById<Button>(R.id.bt600DTS).setBackgroundResource(R.drawable.bg_white_corner_color_red)
            }
        }
    }

    /**
     * Matches the clicked view against each button in turn; codes "0" to "4" follow button order.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<View>(R.id.bt0DTS)) {
            ppm = "0";
            ppmText = findViewById<Button>(R.id.bt0DTS).text.toString();
            dismiss()
        } else if (v == findViewById<View>(R.id.bt201DTS)) {
            ppm = "1";
            ppmText = findViewById<Button>(R.id.bt201DTS).text.toString();
            dismiss()
        } else if (v == findViewById<View>(R.id.bt301DTS)) {
            ppm = "2";
            ppmText = findViewById<Button>(R.id.bt301DTS).text.toString();
            dismiss();
        } else if (v == findViewById<View>(R.id.bt401DTS)) {
            ppm = "3";
            ppmText = findViewById<Button>(R.id.bt401DTS).text.toString();
            dismiss();
        } else if (v == findViewById<View>(R.id.bt501DTS)) {
            ppm = "4";
            ppmText = findViewById<Button>(R.id.bt501DTS).text.toString();
            dismiss();
        } else if (v == findViewById<View>(R.id.bt600DTS)) {
            ppm = "";
            ppmText = findViewById<Button>(R.id.bt600DTS).text.toString();
            doShowError(activity.getString(R.string.txt_over_ppm))
        }
    }

    /**
     * Returns "0" to "4" or "" after a press, otherwise whatever was passed to the constructor,
     * null included.
     */
    fun getPPM() : String?{
       return ppm;
    }

    fun getButtonText():String{
        return ppmText;
    }
    /**
     * Builds and shows the alert on the activity's UI thread, so it may be called from a
     * background thread; the positive button has no listener, so it only closes the alert.
     */
    fun doShowError(message: String) {
        activity.runOnUiThread {
            val dialog: AlertDialog.Builder = AlertDialog.Builder(activity)
            dialog.setMessage(message)
            dialog.setPositiveButton("ตกลง",null)
            dialog.create().show()
            // Dismissed after the alert is shown, so the alert stays up on the activity while this
            // dialog goes away.
            this.dismiss()
        }
    }
}
