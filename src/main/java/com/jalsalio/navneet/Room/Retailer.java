package com.jalsalio.navneet.Room;

/**
 * Row of the Retailer table: one outlet of a stored route. Columns: retId (key, 0 lets SQLite
 * pick it), root_id (route id), Customer_Location_Approval_Flag, Customer_Location_Flag, out
 * (outlet name), outid, outindex. RetailerDaoImpl binds and reads the columns in this order.
 */
public class Retailer {
    private int retId;
    private String rootId;
    private String customerLocationApprovalFlag;
    private String customerLocationFlag;
    private String out;
    private String outId;
    private String outIndex;

    public int getRetId() {
        return retId;
    }

    public void setRetId(int retId) {
        this.retId = retId;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getCustomerLocationApprovalFlag() {
        return customerLocationApprovalFlag;
    }

    public void setCustomerLocationApprovalFlag(String customerLocationApprovalFlag) {
        this.customerLocationApprovalFlag = customerLocationApprovalFlag;
    }

    public String getCustomerLocationFlag() {
        return customerLocationFlag;
    }

    public void setCustomerLocationFlag(String customerLocationFlag) {
        this.customerLocationFlag = customerLocationFlag;
    }

    public String getOut() {
        return out;
    }

    public void setOut(String out) {
        this.out = out;
    }

    public String getOutId() {
        return outId;
    }

    public void setOutId(String outId) {
        this.outId = outId;
    }

    public String getOutIndex() {
        return outIndex;
    }

    public void setOutIndex(String outIndex) {
        this.outIndex = outIndex;
    }
}
