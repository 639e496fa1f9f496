/*
 * Declares the Retrofit contract for the app's backend: each method maps one endpoint, resolved
 * against the base URL the Retrofit instance is built with, to a path value or request body and a
 * typed response. Calling a method only builds a Call; nothing is sent until the caller runs
 * execute() or enqueue(), and a Call runs once, so a retry needs clone(). One group of endpoints
 * takes just a path segment or a body, while another group also sends username, password,
 * secretkey and function headers on every request.
 */
package com.pridatia.helper

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

import pridatia.com.fixita.models.receive.MCheckUser
import pridatia.com.fixita.models.receive.M_AgentCoordinate
import pridatia.com.fixita.models.receive.M_AgentImage
import pridatia.com.fixita.models.receive.M_BodyUpdateStatus
import pridatia.com.fixita.models.receive.M_CurrentJob
import pridatia.com.fixita.models.receive.M_EmailLogin
import pridatia.com.fixita.models.receive.M_Login
import pridatia.com.fixita.models.receive.M_ProductFromSN
import pridatia.com.fixita.models.receive.M_RegisterProduct
import pridatia.com.fixita.models.receive.M_RequestCheckDelete
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.receive.M_ResultStatus
import pridatia.com.fixita.models.receive.M_ShowAdScreen
import pridatia.com.fixita.models.receive.M_ShowPromotionScreen
import pridatia.com.fixita.models.receive.P_AgentOnline
import pridatia.com.fixita.models.receive.P_AgentRating
import pridatia.com.fixita.models.receive.P_AgentsNear
import pridatia.com.fixita.models.receive.P_ChannelDetail
import pridatia.com.fixita.models.receive.P_ChannelList
import pridatia.com.fixita.models.receive.P_ChannelRecent
import pridatia.com.fixita.models.receive.P_GetListHistory
import pridatia.com.fixita.models.receive.P_History
import pridatia.com.fixita.models.receive.P_ProductDetail
import pridatia.com.fixita.models.receive.P_ProductList
import pridatia.com.fixita.models.receive.P_ProductPartDetail
import pridatia.com.fixita.models.receive.P_Profile
import pridatia.com.fixita.models.receive.P_ServiceList
import pridatia.com.fixita.models.request.M_GetCustomerProductDetail
import pridatia.com.fixita.models.request.M_GetCustomerProductList
import pridatia.com.fixita.models.request.M_RequestCancelJob
import pridatia.com.fixita.models.request.M_RequestChangePW
import pridatia.com.fixita.models.request.M_RequestChannelDetail
import pridatia.com.fixita.models.request.M_RequestChannelList
import pridatia.com.fixita.models.request.M_RequestCreateJob
import pridatia.com.fixita.models.request.M_RequestFinishJob
import pridatia.com.fixita.models.request.M_RequestLogin
import pridatia.com.fixita.models.request.M_RequestLoginnn
import pridatia.com.fixita.models.request.M_RequestManualSignAndFinishJob
import pridatia.com.fixita.models.request.M_RequestProductFromSN
import pridatia.com.fixita.models.request.M_RequestRecentChannelView
import pridatia.com.fixita.models.request.M_RequestRegister
import pridatia.com.fixita.models.request.M_RequestRegisterProduct
import pridatia.com.fixita.models.request.M_RequestRegisterProductWaterFilter
import pridatia.com.fixita.models.request.M_RequestResetPassword
import pridatia.com.fixita.models.request.M_RequestResetProductPartWarranty
import pridatia.com.fixita.models.request.M_RequestSaveTrackingCall
import pridatia.com.fixita.models.request.M_RequestSetTVBannerClick
import pridatia.com.fixita.models.request.M_RequestUpdateProfile
import pridatia.com.fixita.models.request.M_RequestVerifyCustomer

/**
 * Paths carry no leading slash, so Retrofit appends them to the base URL's path instead of
 * replacing it; a base URL without a trailing slash would lose its last segment.
 */
interface CallService {

    /**
     * Answers with the generic M_Result, as most write calls here do; a non-2xx reply still
     * reaches onResponse, with a null body() and the content in errorBody(), so callers must check
     * both.
     */
    @POST("verifycustomer")
    fun regVerifyCustomer(@Body regVerifyCustomer: M_RequestVerifyCustomer): Call<M_Result>

    /**
     * The lowercase registerproduct path is a different URL from the RegisterProduct path that
     * reqRegis and reqRegisterProduct use, and this call sends no credential headers.
     */
    @POST("registerproduct")
    fun regRegisterProduct(@Body regRegisterProduct: M_RequestRegisterProduct): Call<M_Result>

    /**
     * Email login is parsed as M_EmailLogin, a different shape from the M_Login that login and
     * register return.
     */
    @POST("User/EmailLogin")
    fun regLoginnn(@Body regLoginnn: M_RequestLoginnn): Call<M_EmailLogin>

    @POST("customerresetpassword")
    fun regResetPassword(@Body regResetPassword: M_RequestResetPassword): Call<M_Result>

    @GET("getuserprofile/{custid}")
    fun reqProfile(@Path("custid") custid : String): Call<P_Profile>



    /**
     * Login and register (next) both parse into M_Login, so one handler can process either reply.
     */
    @POST("login")
    fun reqLogin(@Body requestLogin: M_RequestLogin): Call<M_Login>

    @POST("register")
    fun reqRegister(@Body regster: M_RequestRegister): Call<M_Login>

    @POST("getcurrentjob/{custid}")
    fun reqCurrentJob(@Path("custid") custid : String): Call<M_CurrentJob>

    @POST("activeFixITA")
    fun reqActive(): Call<M_Result>

    /**
     * Manual-job history and regular history (next) share the P_History response type and differ
     * only in path.
     */
    @POST("gethistorymanualjob/{custid}")
    fun reqHistoryManualJob(@Path("custid") custid : String): Call<P_History>

    @POST("gethistoryjob/{custid}")
    fun reqHistory(@Path("custid") custid : String): Call<P_History>

    /**
     * Both coordinates are packed into one latlon segment built by the caller; because the value
     * is encoded, it cannot split into extra path segments.
     */
    @GET("agentsnear/{latlon}")
    fun reqAgentNear(@Path("latlon") latlon : String): Call<P_AgentsNear>

    /**
     * Takes the same location segment as reqAgentNear but parses the reply as P_AgentOnline.
     */
    @GET("agentsonlinenear/{latlon}")
    fun reqAgentOnline(@Path("latlon") latlon : String): Call<P_AgentOnline>

    @POST("customerchangepw")
    fun reqChangePW(@Body reqChangePW: M_RequestChangePW): Call<M_Result>

    /**
     * Logout is keyed only by the customer id in the path; this method sends no other value.
     */
    @POST("customerlogout/{custid}")
    fun reqLogout(@Path("custid") custid : String): Call<M_Result>

    /**
     * createjob, canceljob, manualsignandfinishjob and finishjob each take their own request
     * model, and all four answer with M_Result.
     */
    @POST("createjob")
    fun reqCreateJob(@Body reqCreateJob: M_RequestCreateJob): Call<M_Result>

    @POST("canceljob")
    fun reqCancelJob(@Body reqCancelJob: M_RequestCancelJob): Call<M_Result>

    @POST("customerupdateprofile")
    fun reqUpdateProfile(@Body reqUpdateProfile: M_RequestUpdateProfile): Call<M_Result>

    @POST("manualsignandfinishjob")
    fun reqManualSignAndFinishJob(@Body reqManualSignAndFinishJob: M_RequestManualSignAndFinishJob): Call<M_Result>

    @POST("finishjob")
    fun reqFinishJob(@Body reqFinishJob: M_RequestFinishJob): Call<M_Result>

    /**
     * The job type is a path segment, so each type is requested from a separate URL.
     */
    @POST("getservicelist/{jobType}")
    fun reqServiceList(@Path("jobType") jobType : String): Call<P_ServiceList>

    @POST("showadscreen")
    fun reqShowAdScreen(): Call<M_ShowAdScreen>

    @POST("ShowPromotionScreen/{custid}")
    fun reqShowPromotionScreen(@Path("custid") custid : String): Call<M_ShowPromotionScreen>

    /**
     * Sends M_RequestRegisterProduct, the same body type as regRegisterProduct, but parses the
     * reply as P_GetListHistory.
     */
    @POST("getlistservice")
    fun getListservice(@Body regRegisterProduct: M_RequestRegisterProduct):Call<P_GetListHistory>


    @POST("getlistconsumerproduct/{custid}")
    fun reqProductList(@Path("custid") custid : String): Call<P_ProductList>

    /**
     * Each header parameter is a non-null String, so Retrofit adds all four headers to every
     * request; function changes from call to call, while the body carries the data.
     */
    @POST("RegisterProduct")
    fun reqRegis(
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("secretkey") secretkey : String,
        @Header("function") fn : String,
        @Body mGetCustomerProductList: M_GetCustomerProductList): Call<M_RegisterProduct>


    @POST("agentimage/{agentcode}")
    fun reqAgentImage(@Path("agentcode") agentcode : String): Call<M_AgentImage>

    @POST("getagentcoordinate/{agentcode}")
    fun reqAgentCoordinate(@Path("agentcode") agentcode : String): Call<M_AgentCoordinate>

    @POST("CheckRegisterProductSN")
    fun reqCheckRegisterProductSN(
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("secretkey") secretkey: String,
        @Header("function") fn: String,
        @Body mRequestProductFromSN: M_RequestProductFromSN
    ): Call<M_ProductFromSN>

    /**
     * Same path and headers as reqRegis; only the body model and the M_Result reply type set it
     * apart.
     */
    @POST("RegisterProduct")
    fun reqRegisterProduct(
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("secretkey") secretkey: String,
        @Header("function") fn: String,
        @Body mRequestRegisterProductWaterFilter: M_RequestRegisterProductWaterFilter
    ): Call<M_Result>

    /**
     * Update and Get FixITCustomerDeleteStatus form a pair of paths; this update answers with
     * M_ResultStatus rather than M_Result.
     */
    @POST("UpdateFixITCustomerDeleteStatus")
    fun reqPostDeleteUser(
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("secretkey") secretkey: String,
        @Header("function") fn: String,
        @Body m_BodyUpdateStatus: M_BodyUpdateStatus
    ): Call<M_ResultStatus>

    @POST("GetFixITCustomerDeleteStatus")
    fun reqPostDeleteCheckUser(
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("secretkey") secretkey: String,
        @Header("function") fn: String,
        @Body m_RequestCheckDelete: M_RequestCheckDelete
    ): Call<MCheckUser>

    /**
     * Channel list, channel detail and recent channel view each have their own request and
     * response models but send the same four headers.
     */
    @POST("GetAllChannelList")
    fun reqChannelList(
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("secretkey") secretkey: String,
        @Header("function") fn: String,
        @Body mRequestChannelList: M_RequestChannelList
    ): Call<P_ChannelList>

    @POST("GetChannelDetail")
    fun reqChannelDetail(
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("secretkey") secretkey: String,
        @Header("function") fn: String,
        @Body mRequestChannelDetail: M_RequestChannelDetail
    ): Call<P_ChannelDetail>

    @POST("GetRecentChannelView")
    fun reqGetRecentChannelView(
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("secretkey") secretkey: String,
        @Header("function") fn: String,
        @Body mRequestRecentChannelView: M_RequestRecentChannelView
    ): Call<P_ChannelRecent>

    /**
     * Unlike the calls around it, tracking sends only the body and no credential headers.
     */
    @POST("savetrackingcall")
    fun reqSaveTrackingCall(@Body mSavedTrackingCall: M_RequestSaveTrackingCall): Call<M_Result>

    @POST("SetTVBannerClick")
    fun reqTVBannerClick(
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("secretkey") secretkey: String,
        @Header("function") fn: String,
        @Body mRequestSetTVBannerClick: M_RequestSetTVBannerClick
    ): Call<M_Result>

    @POST("ResetProductPartWarranty")
    fun reqResetProductPartWarranty(
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("secretkey") secretkey: String,
        @Header("function") fn: String,
        @Body mRequestResetProductPartWarranty: M_RequestResetProductPartWarranty
    ) : Call<M_Result>

    /**
     * Product detail and part detail (next) send the same M_GetCustomerProductDetail body type and
     * differ only in path and response model.
     */
    @POST("GetCustomerProductDetail")
    fun reqCustomerProductDetail(
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("secretkey") secretkey: String,
        @Header("function") fn: String,
        @Body mGetCustomerProductDetail: M_GetCustomerProductDetail
    ) : Call<P_ProductDetail>

    @POST("GetCustomerProductPartDetail")
    fun reqCustomerProductPartDetail(
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("secretkey") secretkey: String,
        @Header("function") fn: String,
        @Body mGetCustomerProductDetail: M_GetCustomerProductDetail
    ) : Call<P_ProductPartDetail>

    /**
     * Ratings are looked up by the agent code in the path, as agentimage and getagentcoordinate
     * are.
     */
    @POST("agentratinglist/{agentcode}")
    fun reqAgentRating(@Path("agentcode") agentcode : String): Call<P_AgentRating>
}
