/*
 * Maps job type codes and star ratings to drawable ids for display. The two string-keyed methods
 * take codes "01" to "07", and the Int-keyed one takes the index form described in its own
 * comment. Each of them falls back to a dish image for anything unknown, while the rating lookup
 * falls back to -1.
 */
package pridatia.com.fixita.helper

import pridatia.com.fixita.customer.R

object JobTypeUtil {

    fun getDrawableJobType(jobType:String):Int{
        // Codes need the leading zero: "1" or "" match nothing and give button_dish_active.
        return if ("01".equals(jobType, true)) {
            R.drawable.button_dish_active
        } else if ("02".equals(jobType, true)) {
            R.drawable.button_ocs_active
        } else if ("03".equals(jobType, true)) {
            R.drawable.button_air_active
        } else if ("04".equals(jobType, true)) {
            R.drawable.button_elec_active
        } else if ("05".equals(jobType, true)) {
            R.drawable.button_water_active
        } else if ("06".equals(jobType, true)) {
            R.drawable.button_ozone_active
        } else if ("07".equals(jobType, true)) {
            R.drawable.button_solar_active
        } else R.drawable.button_dish_active
    }

    fun getCarSmallJobType(jobType:String):Int{
        // Only codes 01 to 05 have delivery images; 06 and 07 return the same ozone and solar ids
        // as getDrawableJobType.
        return if ("01".equals(jobType, true)) {
            R.drawable.button_delivery_dish_active
        } else if ("02".equals(jobType, true)) {
            R.drawable.button_delivery_ocs_active
        } else if ("03".equals(jobType, true)) {
            R.drawable.button_delivery_air_active
        } else if ("04".equals(jobType, true)) {
            R.drawable.button_delivery_elec_active
        } else if ("05".equals(jobType, true)) {
            R.drawable.button_delivery_water_active
        } else if ("06".equals(jobType, true)) {
            R.drawable.button_ozone_active
        } else if ("07".equals(jobType, true)) {
            R.drawable.button_solar_active
        } else R.drawable.button_delivery_dish_active
    }

    /**
     * Takes FragmentMain's zero-based tab index (0 dish to 6 solar), one less than the string codes
     * above. 0 or any unknown value gives dish.
     */
    fun getDrawableJobType2(jobType:Int):Int{
        // The branches are listed out of order but match by value, so 1 gives the ocs image.
        return when (jobType) {
            2 -> {
                R.drawable.button_air_active_small
            }
            3 -> {
                R.drawable.button_elec_active_small
            }
            4 -> {
                R.drawable.button_water_active_small
            }
            1 -> {
                R.drawable.button_ocs_active_small
            }
            5 -> {
                R.drawable.button_ozone_active_small
            }
            6 -> {
                R.drawable.button_solar_active_small
            }
            else -> {
                R.drawable.button_dish_active_small
            }
        }
    }

    fun getDrawableRating(rating:Int):Int{
        // Any rating outside 1 to 5, such as 0 or 6, returns -1, so callers have to test for it
        // before using the value as an id.
        return when(rating){
            1 -> R.drawable.icon_1_star
            2 -> R.drawable.icon_2_star
            3 -> R.drawable.icon_3_star
            4 -> R.drawable.icon_4_star
            5 -> R.drawable.icon_5_star
            else -> -1
        }
    }

}
