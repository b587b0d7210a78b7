/*
 * Mutable holder for one drawer entry: a client id and name, a title, an int icon, a date and a
 * date remark, each readable and replaceable through getters and setters.
 */
package com.solvelix.bizzypulse.adapters;

public class NavDrawerItem {

    private String title;
    private int icon;
    private String client;
    private String client_id;
    private String date;
    private String dateRemark;

    /**
     * Leaves every string null and icon 0 until setters run.
     */
    public NavDrawerItem(){}

    /**
     * The parameter order (id, name, title) differs from the field order; dateRemark starts as an
     * empty string rather than null.
     */
    public NavDrawerItem(String clientId, String clientName, String title, int icon, String date){
        this.client_id = clientId;
        this.title = title;
        this.icon = icon;
        this.client = clientName;
        this.date = date;
        this.dateRemark = "";
    }

    public String getTitle(){
        return this.title;
    }

    public int getIcon(){
        return this.icon;
    }

    public String getClient() { return this.client; }

    public String getClientId() { return this.client_id; }

    public void setTitle(String title){
        this.title = title;
    }

    public void setIcon(int icon){
        this.icon = icon;
    }

    public void setClient(String client) {this.client = client;}

    public void setClientId(String client_id) {this.client_id = client_id;}

    public String getDate() { return this.date; }

    public void setDate(String date) {this.date = date;}

    public String getDateRemark() { return this.dateRemark; }

    public void setDateRemark(String dateRemark) {this.dateRemark = dateRemark;}

}
