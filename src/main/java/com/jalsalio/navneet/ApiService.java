package com.jalsalio.navneet;

import com.jalsalio.navneet.model.AllowanceResponse;
import com.jalsalio.navneet.model.CategoryResponse;
import com.jalsalio.navneet.model.CityResponse;
import com.jalsalio.navneet.model.ClassIdResponse;
import com.jalsalio.navneet.model.DetailsResponse;
import com.jalsalio.navneet.model.DisplayRouteResponse;
import com.jalsalio.navneet.model.DistributorResponse;
import com.jalsalio.navneet.model.DistributorSectionResponse;
import com.jalsalio.navneet.model.DistrictResponse;
import com.jalsalio.navneet.model.FieldListResponse;
import com.jalsalio.navneet.model.HtmlViewResponse;
import com.jalsalio.navneet.model.KeyIdResponse;
import com.jalsalio.navneet.model.ListStatusResponse;
import com.jalsalio.navneet.model.ListingResponse;
import com.jalsalio.navneet.model.MessageResponse;
import com.jalsalio.navneet.model.OutListResponse;
import com.jalsalio.navneet.model.RegionResponse;
import com.jalsalio.navneet.model.ReportResponse;
import com.jalsalio.navneet.model.RetailerClassResponse;
import com.jalsalio.navneet.model.RetailerListResponse;
import com.jalsalio.navneet.model.RetailerRouteResponse;
import com.jalsalio.navneet.model.RouteResponse;
import com.jalsalio.navneet.model.RouteSummaryResponse;
import com.jalsalio.navneet.model.RouteTypeResponse;
import com.jalsalio.navneet.model.ShopTypeResponse;
import com.jalsalio.navneet.model.TransactionDetailsResponse;
import com.jalsalio.navneet.model.UserProfileResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import java.util.Map;

/**
 * Retrofit interface declaring the app's server calls. Every method is an HTTP POST to a relative
 * page path that sends its Map argument as the request body under a JSON content type header, and
 * returns a Call that does nothing until it is executed or enqueued. The map's keys and values
 * become the fields of the JSON object, and nothing here validates them. Serialization and reply
 * parsing come from the converter on the Retrofit instance, which RetrofitClient sets to Gson, and
 * the relative paths resolve against the base URL given there.
 */
public interface ApiService {

    /**
     * The reply is parsed into ListingResponse; a field missing from the server's JSON is left at
     * its Java default by Gson.
     */
    @Headers("Content-Type: application/json")
    @POST("Update_Listing_type.aspx")
    Call<ListingResponse> updateListingType(@Body Map<String, Object> json);

    /**
     * The reply is read into RetailerRouteResponse, a type no other method here uses.
     */
    @Headers("Content-Type: application/json")
    @POST("MCC_Actual_Summary_Se.aspx")
    Call<RetailerRouteResponse> getMccActualSummary(@Body Map<String, Object> json);

    /**
     * The reply shape is CategoryResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("Non_Buyer_Category_Report_Se.aspx")
    Call<CategoryResponse> getNonBuyerCategoryReport(@Body Map<String, Object> json);

    /**
     * The reply is read as KeyIdResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("ReportKeycodeHelp.aspx")
    Call<KeyIdResponse> getReportKeycodeHelp(@Body Map<String, Object> json);

    /**
     * One of seven methods whose reply is read as MessageResponse, so callers can handle their
     * results the same way.
     */
    @Headers("Content-Type: application/json")
    @POST("canceloutlet.aspx")
    Call<MessageResponse> cancelOutlet(@Body Map<String, Object> json);

    /**
     * District, city and region lookups each have their own response type and share the same
     * map-in, JSON-body calling form.
     */
    @Headers("Content-Type: application/json")
    @POST("District.aspx")
    Call<DistrictResponse> getDistricts(@Body Map<String, Object> json);

    /**
     * Returns ClassIdResponse, while getRetailerClass further down returns RetailerClassResponse,
     * so the two replies are parsed into different shapes.
     */
    @Headers("Content-Type: application/json")
    @POST("View_RetailerClass.aspx")
    Call<ClassIdResponse> viewRetailerClass(@Body Map<String, Object> json);

    /**
     * Although named as a getter, it is parsed as MessageResponse like the other write-style
     * calls.
     */
    @Headers("Content-Type: application/json")
    @POST("Expense_Transaction.aspx")
    Call<MessageResponse> getExpenseTransaction(@Body Map<String, Object> json);

    @Headers("Content-Type: application/json")
    @POST("City.aspx")
    Call<CityResponse> getCities(@Body Map<String, Object> json);

    @Headers("Content-Type: application/json")
    @POST("Update_Shop_Type.aspx")
    Call<ShopTypeResponse> updateShopType(@Body Map<String, Object> json);

    /**
     * Parsed into ReportResponse, the only method here using that type.
     */
    @Headers("Content-Type: application/json")
    @POST("MTPtargetVsSecondary_SE.aspx")
    Call<ReportResponse> getMtpTargetVsSecondary(@Body Map<String, Object> json);

    @Headers("Content-Type: application/json")
    @POST("Delete_Transactiondetails.aspx")
    Call<MessageResponse> deleteTransactionDetails(@Body Map<String, Object> json);

    /**
     * Uses the model package's RouteResponse, unlike viewRouteToRetailerList below.
     */
    @Headers("Content-Type: application/json")
    @POST("Retailer_wise_Placement_Report_SE.aspx")
    Call<RouteResponse> getRetailerWisePlacementReport(@Body Map<String, Object> json);

    /**
     * Fully qualified because the Room package's RouteResponse would otherwise clash with the
     * imported model RouteResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("View_RouteToRetailerList.aspx")
    Call<com.jalsalio.navneet.Room.RouteResponse> viewRouteToRetailerList(@Body Map<String, Object> json);

    @Headers("Content-Type: application/json")
    @POST("Region.aspx")
    Call<RegionResponse> getRegions(@Body Map<String, Object> json);

    @Headers("Content-Type: application/json")
    @POST("NewOrderCheck_In_Req_DSR.aspx")
    Call<MessageResponse> checkInNewOrderRequest(@Body Map<String, Object> json);

    /**
     * The reply is read into TransactionDetailsResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("View_Expense_Transactiondetails.aspx")
    Call<TransactionDetailsResponse> viewExpenseTransactionDetails(@Body Map<String, Object> json);

    /**
     * Although it is an update, the reply is parsed as RouteTypeResponse rather than
     * MessageResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("updateroutes.aspx")
    Call<RouteTypeResponse> updateRoutes(@Body Map<String, Object> json);

    @Headers("Content-Type: application/json")
    @POST("Edit_Profile.aspx")
    Call<MessageResponse> editProfile(@Body Map<String, Object> json);

    /**
     * Profile reads return UserProfileResponse, while editProfile above returns only a
     * MessageResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("View_Profile.aspx")
    Call<UserProfileResponse> getProfile(@Body Map<String, Object> json);

    /**
     * The reply is read as DetailsResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("ViewReport.aspx")
    Call<DetailsResponse> viewReport(@Body Map<String, Object> json);

    /**
     * The reply is parsed into RetailerListResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("RetailerVisit_Deviation_Report.aspx")
    Call<RetailerListResponse> getRetailerVisitDeviationReport(@Body Map<String, Object> json);

    /**
     * The reply is parsed into AllowanceResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("View_Expense_Allowance.aspx")
    Call<AllowanceResponse> viewExpenseAllowance(@Body Map<String, Object> json);

    /**
     * The reply is parsed into FieldListResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("Expense_field_list.aspx")
    Call<FieldListResponse> getExpenseFieldList(@Body Map<String, Object> json);

    @Headers("Content-Type: application/json")
    @POST("Add_RetailerClass.aspx")
    Call<MessageResponse> addRetailerClass(@Body Map<String, Object> json);

    /**
     * The reply is parsed into OutListResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("viewlist_VisitButNotSell.aspx")
    Call<OutListResponse> viewVisitButNotSellList(@Body Map<String, Object> json);

    @Headers("Content-Type: application/json")
    @POST("GetRetailerVisitLocation.aspx")
    Call<MessageResponse> getRetailerVisitLocation(@Body Map<String, Object> json);

    /**
     * The reply is parsed into HtmlViewResponse, the only method here using that type.
     */
    @Headers("Content-Type: application/json")
    @POST("summaryreport.aspx")
    Call<HtmlViewResponse> getSummaryReport(@Body Map<String, Object> json);

    @Headers("Content-Type: application/json")
    @POST("Retailer_Class.aspx")
    Call<RetailerClassResponse> getRetailerClass(@Body Map<String, Object> json);

    /**
     * The reply is parsed into ListStatusResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("Expense_status_se.aspx")
    Call<ListStatusResponse> getExpenseStatus(@Body Map<String, Object> json);

    /**
     * The reply is parsed into RouteSummaryResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("Non_Buyer_Summary_Report.aspx")
    Call<RouteSummaryResponse> getNonBuyerSummaryReport(@Body Map<String, Object> json);

    /**
     * The reply is parsed into DisplayRouteResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("Display_Actual_Summary_Se.aspx")
    Call<DisplayRouteResponse> getDisplayActualSummary(@Body Map<String, Object> json);

    /**
     * The reply is parsed into DistributorResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("updatedistributorSR.aspx")
    Call<DistributorResponse> updateDistributorSr(@Body Map<String, Object> json);

    /**
     * The reply is parsed into DistributorSectionResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("Dist_Sec_Sales.aspx")
    Call<DistributorSectionResponse> getDistSecSales(@Body Map<String, Object> json);

}
