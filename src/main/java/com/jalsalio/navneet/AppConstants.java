/*
 * Holds the app's shared configuration as public static fields: server page names relative to
 * baseUrl, display strings, preference key names, and numeric screen and request codes stored as
 * strings. None of the fields is final, so any caller can reassign one at runtime and every later
 * reader sees the new value. ALERT_TITLE and ERROR_PREFIX copy appName and technicalErrorMessage
 * once, when the class initialises, and do not follow later changes to them. SessionPreferences
 * reads imageDimensionKey and defaultImageDimension from here.
 */
package com.jalsalio.navneet;

import android.net.Uri;

public class AppConstants {

    /**
     * Starts null and holds whatever Uri was last assigned, so readers must allow for null.
     */
    public static Uri fileUri;
    /**
     * Copied into ALERT_TITLE when the class initialises, so reassigning appName later leaves
     * ALERT_TITLE unchanged.
     */
    public static String appName = "Acme";
    public static String appDisplayName = "Acme Sales";

    /**
     * Ends with a slash, and none of the page names below begins with one, so a page name can be
     * appended directly without doubling or dropping the separator.
     */
    public static String baseUrl = "https://apk.acme.example/";
    public static String viewDchannelPage = "View_Dchannel.aspx";
    /**
     * Same page as viewDchannelPage (channel list, req 120), under the names the dispatch report
     * screens use.
     */
    public static String channelListPage = "View_Dchannel.aspx";
    /**
     * A third separate field holding the same text as viewDchannelPage and channelListPage;
     * because the fields are independent, a change of page must be made to each of them.
     */
    public static String dispatchChannelsPage = "View_Dchannel.aspx";
    public static String loginPage = "login.aspx";
    public static String changePasswordPage = "changepassword.aspx";
    public static String rankHomePage = "RankHome.aspx";
    public static String leavePage = "leave.aspx";
    public static String viewLeaveStatusPage = "ViewLeaveStatus.aspx";
    /**
     * Copied into ERROR_PREFIX at class initialisation, so reassigning this later does not change
     * ERROR_PREFIX.
     */
    public static String technicalErrorMessage = "Technical error occurred, please try again!";

    public static String addOutletPage = "addoutlet.aspx";
    public static String sendOutletLocationPage = "SendOutletLocation.aspx";
    public static String getOutletPage = "getoutlet.aspx";
    public static String updateOutletsPage = "updateoutlets.aspx";
    /**
     * Holds the same text as updateOutletsPage but is a separate field; the other Alt fields
     * (submitOrderAltPage, updateOrderAltPage, updateSchemeAltPage, updateCategoryProductAltPage)
     * likewise duplicate a primary page name, so keep each pair in step.
     */
    public static String updateOutletsAltPage = "updateoutlets.aspx";
    /**
     * Despite the Url suffix, this is a page name relative to baseUrl like its neighbours, not an
     * absolute address.
     */
    public static String retailerVisitLocationUrl = "GetRetailerVisitLocation.aspx";
    public static String submitOrderVisitNoSalePage = "Submit_Order_VisitButNotSell.aspx";
    public static String submitOrderAltPage = "submitorder.aspx";
    public static String updateOrderAltPage = "updateorder.aspx";
    public static String editOutletPage = "editoutlet.aspx";
    public static String deleteImagePage = "Delete_image.aspx";
    public static String retailerImagePage = "Retailer_Image.aspx";
    public static String updateProductRatingPage = "UpdateProductRatingSE.aspx";
    public static String submitProductRatingPage = "SubmitProductRatingSE.aspx";

    /**
     * Also relative to baseUrl despite the Url suffix.
     */
    public static String distributorVisitLocationUrl = "GetDistributorVisitLocation.aspx";
    public static String recentManagerOrderPage = "recentmanagerorderSR.aspx";
    public static String viewOrderPage = "vieworder.aspx";
    /**
     * Same text as updateOrderAltPage; the two are independent fields.
     */
    public static String updateOrderPage = "updateorder.aspx";
    public static String updateSchemePage = "updatescheme.aspx";
    public static String updateSchemeAltPage = "updatescheme.aspx";
    public static String updateCategoryProductPage = "updateCategoryProduct.aspx";
    public static String updateCategoryProductAltPage = "updateCategoryProduct.aspx";
    /**
     * Same page as updateCategoryProductPage, used by the advance order screen.
     */
    public static String advanceOrderCategoryPage = "updateCategoryProduct.aspx";
    /**
     * Same text as submitOrderAltPage; the two are independent fields.
     */
    public static String submitOrderPage = "submitorder.aspx";
    public static String submitManagerOrderPage = "submitmanagerorderSR.aspx";
    public static String viewManagerOrderPage = "viewmanagerorderSR.aspx";

    public static String updateSuggestionTypePage = "UpdateSuggestionType.aspx";
    public static String sendSuggestionPage = "SendSuggestion.aspx";
    public static String updateNotificationTypePage = "UpdateNotificationType.aspx";
    public static String viewNotificationMessagePage = "ViewNotificationMessage.aspx";
    public static String updateRegionPage = "UpdateRegion.aspx";
    public static String updateRoutesPage = "updateroutes.aspx";
    public static String updateMtpRoutesPage = "updateMtpRoutes.aspx";
    public static String updateListingTypePage = "Update_Listing_type.aspx";

    public static String searchOrderByDatePage = "searchDateOrder.aspx";
    public static String recentOrderPage = "recentorder.aspx";

    public static String checkMrgOrderValuePage = "CheckMRGOrderValueSR.aspx";
    public static String pendingOrderPage = "Pending_Order.aspx";
    public static String updateDistributorSrPage = "updatedistributorSR.aspx";
    /**
     * Same page as updateDistributorSrPage; the distributor screens send and match replies by this
     * name.
     */
    public static String ACTION_DISTRIBUTORS = "updatedistributorSR.aspx";
    public static String expenseAllPage = "expenseall.aspx";
    public static String checkEditOrderPage = "CheckEditOrder.aspx";
    public static String submitRetailerPotentialPage = "Submit_Retailer_Potential.aspx";
    public static String viewRetailerPotentialPage = "View_Retailer_Potential.aspx";
    public static String viewPotentialTypePage = "View_Potential_Type.aspx";
    public static String updateExpenseTypePage = "updateexptype.aspx";

    public static String sendDistributorLocationPage = "SendDistributorLocation.aspx";
    public static String updateShopTypePage = "Update_Shop_Type.aspx";
    public static String updateContactDesignationTypePage = "Update_Contact_Designation_Type.aspx";
    public static String updateDistributorSeDsrPage = "UpdateDistributorSEDsr.aspx";
    public static String dispatchSummaryMaterialReportPage = "DispatchSummary_with_materialrept.aspx";
    public static String dispatchSummaryReportPage = "DispatchSummary_Report.aspx";
    public static String attendanceReportPage = "AttendanceReport.aspx";

    public static String feedbackPage = "feedback.aspx";

    public static String messagesPage = "messages.aspx";
    public static String viewMyMtpHistoryPage = "ViewMyMTPHistory.aspx";

    public static String submitMtpPage = "submitMTP.aspx";
    public static String deleteMtpPage = "DeleteMTP.aspx";
    public static String editMtpPage = "EditMTP.aspx";
    public static String viewMtpPage = "viewMTP.aspx";
    public static String targetInfoPage = "Target_Info.aspx";
    public static String mccRequestPage = "MCCRequest.aspx";
    public static String mccRequestImagePage = "MCCRequestImage.aspx";
    public static String viewMccRequestPage = "ViewMCCRequest.aspx";
    public static String mccActualPage = "MCCActual.aspx";
    public static String viewMccActualPage = "ViewMCCActual.aspx";
    public static String mccRetailerPage = "MCCRetailer.aspx";
    public static String viewMccRetailerPage = "ViewMCCRetailer.aspx";
    public static String mccRetailerImagePage = "MCCRetailerImage.aspx";

    public static String changeRetailerSequencePage = "Change_Retailer_Sequence.aspx";
    public static String readNotificationPage = "ReadNotification.aspx";

    public static String submitMtpToManagerPage = "SubmitMTPtoMgr.aspx";
    public static String viewActualDsrPage = "ViewActualDSR.aspx";
    public static String complaintApprovePage = "Complaint_Approve.aspx";

    public static String complaintSubmitPage = "Complaint_Submit.aspx";
    public static String complaintMandatoryFieldUpdatePage = "Complaint_Mandatory_Field_Update.aspx";
    public static String complaintSearchTypeUpdatePage = "Complaint_SearchType_Update.aspx";
    public static String complaintSearchViewPage = "Complaint_Search_View.aspx";
    public static String complaintCommentViewPage = "Complaint_Comment_View.aspx";
    public static String complaintCommentAddPage = "Complaint_Comment_Add.aspx";
    public static String complaintTypeUpdatePage = "Complaint_Type_Update.aspx";
    public static String complaintStatusViewPage = "Complaint_Status_View.aspx";
    public static String complaintStatusApproveUpdatePage = "Complaint_StatusType_inApprove_Update.aspx";
    public static String complaintStatusSearchUpdatePage = "Complaint_StatusType_inSearch_Update.aspx";

    public static String view360RetailerPage = "View360Retailer.aspx";
    public static String view360SePage = "View360SE.aspx";
    public static String view360SeCompletePage = "View360SEComplete.aspx";

    //App operational parameter
    public static boolean updateRequired = false;
    /**
     * Unlike the page names, this is a complete absolute URL and is not joined to baseUrl.
     */
    public static String apkDownloadUrl = "https://apk.acme.example/acme_live.apk";
    /**
     * Relative like the page names: no leading slash, so it can follow baseUrl, and a trailing
     * slash, so a further path segment can follow it.
     */
    public static String fileUploadApiPath = "api/FileUpload/";

    /**
     * Fallback for SessionPreferences.getImageDimension when the stored value is missing, empty or
     * not an integer; for example an unset key yields 400.
     */
    public static int defaultImageDimension = 400;
    /**
     * Different text from ERROR_PREFIX despite the similar name: this is "Error: ", while
     * ERROR_PREFIX holds the technical error message.
     */
    public static String errorPrefix = "Error: ";
    /**
     * Text of the single button of an alert.
     */
    public static String ALERT_BUTTON = "OK";
    /**
     * Must stay below appName, because a static initialiser that refers to a later field by its
     * simple name does not compile; the value is taken once, so this is "Acme" unless ALERT_TITLE
     * itself is reassigned.
     */
    public static String ALERT_TITLE = appName;
    /**
     * Callers add a space and the exception message after it.
     */
    public static String ERROR_PREFIX = technicalErrorMessage;
    /**
     * Differs in case from ALERT_BUTTON ("Ok" against "OK"), and the two are separate fields.
     */
    public static String okLabel = "Ok";
    public static String backLabel = "Back";
    public static String menuLabel = "Menu";
    public static String exitLabel = "EXIT";
    public static String cancelLabel = "CANCEL";
    public static String selectImageMessage = "Please Select Image !";
    public static String selectItemMessage = "Please Select Item !";
    public static String sellSubmittedMessage = "Sell Submitted Successfully!";
    public static String expandLabel = "Expand";
    public static String collapseLabel = "Collaps";
    public static String nameKey = "Name";
    public static String idKey = "Id";
    public static String settingKey = "Setting";

    /**
     * Key names for a distributor id and name pair; a writer and a reader must both use these
     * fields so that the stored key text matches.
     */
    public static String preDistributorIdKey = "PRE_DISTRIBUTOR_ID";
    public static String preDistributorNameKey = "PRE_DISTRIBUTOR_NM";

    /**
     * SessionPreferences.getUserName and getPassword read the fixed keys "u_name" and "pwd", not
     * these, so a value stored under userNameKey or passwordKey is not what those methods return.
     */
    public static String userNameKey = "user_name";
    public static String passwordKey = "password";
    public static String fullNameKey = "full_name";
    /**
     * Read by SessionPreferences.getImageDimension through getPreference, so the value must be
     * stored as decimal text such as "600".
     */
    public static String imageDimensionKey = "image_dimension";
    public static String galleryStatusKey = "gallery_status";

    /**
     * Each screenCodeN field holds the decimal text of its own N, so the name and value must
     * agree; they are Strings, so compare them with equals rather than ==.
     */
    public static String screenCode1 = "1";
    public static String screenCode57 = "57";
    public static String screenCode140 = "140";
    public static String screenCode141 = "141";
    public static String screenCode118 = "118";
    public static String screenCode79 = "79";
    public static String screenCode58 = "58";
    public static String screenCode60 = "60";
    public static String screenCode61 = "61";
    public static String screenCode62 = "62";
    public static String screenCode132 = "132";
    public static String screenCode63 = "63";
    public static String screenCode64 = "64";
    public static String screenCode83 = "83";
    public static String screenCode91 = "91";
    public static String screenCode92 = "92";
    public static String screenCode95 = "95";
    public static String screenCode36 = "36";
    public static String screenCode76 = "76";
    public static String screenCode78 = "78";
    public static String screenCode88 = "88";
    public static String screenCode89 = "89";
    public static String screenCode90 = "90";
    public static String screenCode144 = "144";
    public static String screenCode145 = "145";
    public static String screenCode146 = "146";
    public static String screenCode147 = "147";

    /**
     * The same naming rule holds in this and the following groups: the digits in the name are the
     * stored text.
     */
    public static String screenCode93 = "93";
    public static String screenCode94 = "94";
    public static String screenCode96 = "96";
    public static String screenCode100 = "100";
    public static String screenCode101 = "101";

    public static String screenCode125 = "125";

    public static String screenCode85 = "85";
    public static String screenCode86 = "86";
    public static String screenCode119 = "119";
    public static String screenCode87 = "87";

    public static String screenCode120 = "120";
    public static String screenCode121 = "121";
    public static String screenCode122 = "122";
    public static String screenCode123 = "123";
    public static String screenCode124 = "124";

    public static String screenCode128 = "128";
    public static String screenCode129 = "129";
    public static String screenCode130 = "130";
    public static String screenCode131 = "131";
    public static String screenCode133 = "133";
    public static String screenCode134 = "134";
    public static String screenCode135 = "135";
    public static String screenCode136 = "136";
    public static String screenCode137 = "137";
    public static String screenCode138 = "138";
    public static String screenCode139 = "139";

    public static String screenCode149 = "149";
    public static String screenCode150 = "150";
    public static String screenCode151 = "151";
    public static String screenCode152 = "152";
    public static String screenCode153 = "153";

    /**
     * Request codes kept under their own names: REQUEST_NAME for updatedistributorSR.aspx,
     * summaryReportPage for summaryreport.aspx (a req value despite its name), and the two MCC
     * summary codes for MCC_Actual_Summary_Se.aspx and Display_Actual_Summary_Se.aspx.
     */
    public static String REQUEST_NAME = "64";
    /**
     * Same digits as screenCode36 and a separate field.
     */
    public static String summaryReportPage = "36";
    /**
     * Same digits as screenCode131 and a separate field.
     */
    public static String mccActualSummaryRequest = "131";
    /**
     * Same digits as screenCode132 and a separate field.
     */
    public static String mccDisplaySummaryRequest = "132";
}
