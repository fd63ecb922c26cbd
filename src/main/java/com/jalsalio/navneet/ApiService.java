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

import i.w.i_2;
import i.w.l;

import java.util.Map;

/**
 * Every call sends a Content-Type: application/json header and takes its request fields as an
 * untyped map, so key names and value types are not checked at compile time. Paths are relative
 * references without a leading slash. Under standard URL resolution they replace the base URL's
 * last path segment unless that path ends in '/'. URL paths are case-sensitive, so keep the mixed
 * casing of each page name exactly as written.
 */
public interface ApiService {

    @i_2("Content-Type: application/json")
    @l("Update_Listing_type.aspx")
    i.b_2<ListingResponse> updateListingType(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("MCC_Actual_Summary_Se.aspx")
    i.b_2<RetailerRouteResponse> getMccActualSummary(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("Non_Buyer_Category_Report_Se.aspx")
    i.b_2<CategoryResponse> getNonBuyerCategoryReport(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("ReportKeycodeHelp.aspx")
    i.b_2<KeyIdResponse> getReportKeycodeHelp(@i.w.a_2 Map<String, Object> json);

    /**
     * MessageResponse is shared by cancelOutlet, getExpenseTransaction, deleteTransactionDetails,
     * checkInNewOrderRequest, editProfile, addRetailerClass and getRetailerVisitLocation. Changing
     * its fields affects every one of these calls.
     */
    @i_2("Content-Type: application/json")
    @l("canceloutlet.aspx")
    i.b_2<MessageResponse> cancelOutlet(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("District.aspx")
    i.b_2<DistrictResponse> getDistricts(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("View_RetailerClass.aspx")
    i.b_2<ClassIdResponse> viewRetailerClass(@i.w.a_2 Map<String, Object> json);

    /**
     * Returns only a MessageResponse. The line items come from viewExpenseTransactionDetails as a
     * TransactionDetailsResponse.
     */
    @i_2("Content-Type: application/json")
    @l("Expense_Transaction.aspx")
    i.b_2<MessageResponse> getExpenseTransaction(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("City.aspx")
    i.b_2<CityResponse> getCities(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("Update_Shop_Type.aspx")
    i.b_2<ShopTypeResponse> updateShopType(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("MTPtargetVsSecondary_SE.aspx")
    i.b_2<ReportResponse> getMtpTargetVsSecondary(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("Delete_Transactiondetails.aspx")
    i.b_2<MessageResponse> deleteTransactionDetails(@i.w.a_2 Map<String, Object> json);

    /**
     * Uses the model RouteResponse imported above, not the Room one returned by
     * viewRouteToRetailerList.
     */
    @i_2("Content-Type: application/json")
    @l("Retailer_wise_Placement_Report_SE.aspx")
    i.b_2<RouteResponse> getRetailerWisePlacementReport(@i.w.a_2 Map<String, Object> json);

    /**
     * Fully qualified because this RouteResponse is a different class from the imported model
     * RouteResponse. Swapping them changes how the response body is mapped.
     */
    @i_2("Content-Type: application/json")
    @l("View_RouteToRetailerList.aspx")
    i.b_2<com.jalsalio.navneet.Room.RouteResponse> viewRouteToRetailerList(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("Region.aspx")
    i.b_2<RegionResponse> getRegions(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("NewOrderCheck_In_Req_DSR.aspx")
    i.b_2<MessageResponse> checkInNewOrderRequest(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("View_Expense_Transactiondetails.aspx")
    i.b_2<TransactionDetailsResponse> viewExpenseTransactionDetails(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("updateroutes.aspx")
    i.b_2<RouteTypeResponse> updateRoutes(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("Edit_Profile.aspx")
    i.b_2<MessageResponse> editProfile(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("View_Profile.aspx")
    i.b_2<UserProfileResponse> getProfile(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("ViewReport.aspx")
    i.b_2<DetailsResponse> viewReport(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("RetailerVisit_Deviation_Report.aspx")
    i.b_2<RetailerListResponse> getRetailerVisitDeviationReport(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("View_Expense_Allowance.aspx")
    i.b_2<AllowanceResponse> viewExpenseAllowance(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("Expense_field_list.aspx")
    i.b_2<FieldListResponse> getExpenseFieldList(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("Add_RetailerClass.aspx")
    i.b_2<MessageResponse> addRetailerClass(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("viewlist_VisitButNotSell.aspx")
    i.b_2<OutListResponse> viewVisitButNotSellList(@i.w.a_2 Map<String, Object> json);

    /**
     * Despite the get prefix, this returns a MessageResponse, the same type as the write calls.
     */
    @i_2("Content-Type: application/json")
    @l("GetRetailerVisitLocation.aspx")
    i.b_2<MessageResponse> getRetailerVisitLocation(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("summaryreport.aspx")
    i.b_2<HtmlViewResponse> getSummaryReport(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("Retailer_Class.aspx")
    i.b_2<RetailerClassResponse> getRetailerClass(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("Expense_status_se.aspx")
    i.b_2<ListStatusResponse> getExpenseStatus(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("Non_Buyer_Summary_Report.aspx")
    i.b_2<RouteSummaryResponse> getNonBuyerSummaryReport(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("Display_Actual_Summary_Se.aspx")
    i.b_2<DisplayRouteResponse> getDisplayActualSummary(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("updatedistributorSR.aspx")
    i.b_2<DistributorResponse> updateDistributorSr(@i.w.a_2 Map<String, Object> json);

    @i_2("Content-Type: application/json")
    @l("Dist_Sec_Sales.aspx")
    i.b_2<DistributorSectionResponse> getDistSecSales(@i.w.a_2 Map<String, Object> json);

}
