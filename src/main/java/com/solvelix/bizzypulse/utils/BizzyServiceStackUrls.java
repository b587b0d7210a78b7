/*
 * Builds the endpoint addresses the app calls by joining one of three base hosts with a fixed path
 * and, where needed, query parameters. Login, area, slot, cart, checkout, order, profile and
 * address calls use the customer service host; category, product and search calls use the
 * catalogue host; the version check uses the internal host. Web pages and product images use
 * complete fixed addresses, the image ones filled in with a product id. Only the search text is
 * URL-encoded; every other argument is concatenated as given.
 */
package com.solvelix.bizzypulse.utils;

import android.util.Log;

import com.solvelix.bizzypulse.ordermanagement.helpers.ProductHelper;

import java.net.URLEncoder;

public class BizzyServiceStackUrls {
  public static final String INTERNAL_BASE_URL = "https://api.shop.example";
    public static final String CUSTOMER_SERVICE_BASE_URL = "https://c.shop.example";
    public static final String CATALOGUE_SERVICE_BASE_URL = "http://d.shop.example";
    /**
     * Path constants begin with a slash and are appended to a base host that has no trailing
     * slash, so getCheckoutUrl yields the customer host followed by /order/checkout/.
     */
    public static final String CHECK_LIVE_VERSION_URL = "/app/update/";
    public static final String CUSTOMER_LOGIN_URL = "/user/mobile/login/";
    public static final String PHONE_NUM_VERIFICATION_URL = "/user/mobile/verify/";
    public static final String CATEGORIES_LIST_URL = "/api/catalog/categories/";
    public static final String PRODUCTS_URL = "/api/catalog/products";
    public static final String SEARCH_URL = "/api/catalog/search/";
    public static final String SEARCHABLE_AREAS_URL = "/zones/areas/";
    public static final String SLOTS_URL = "/zones/slots/";
    public static final String CART_BULK_UPLOAD_URL = "/user/cart/verify/";
    public static final String CHECKOUT_URL = "/order/checkout/";
    public static final String ORDERS_URL = "/order/";
    public static final String PROFILE_UPLOAD_URL = "/user/profile/";
    public static final String ADD_ADDRESS_URL = "/user/addresses/add/";
    public static final String DELETE_ADDRESS_URL = "/user/addresses/delete/";
    public static final String EDIT_ADDRESS_URL = "/user/addresses/edit/";
    private static final String TERMS_AND_CONDITIONS_WEB_URL = "http://www.shop.example/terms.html";
    private static final String POLICY_WEB_URL = "http://www.shop.example/privacy.html";
    private static final String FAQ_WEB_URL = "http://help.shop.example/faq.html";
    /**
     * Format templates with two %s slots, both filled with the product id.
     */
    private static final String SMALL_IMAGE_URL = "http://shop-assets.s3.amazonaws.com/images/product/%s/0/%s_150x150.jpg";
    private static final String LARGE_IMAGE_URL = "http://shop-assets.s3.amazonaws.com/images/product/%s/0/%s_300x300.jpg";
    public static final String UPDATE_DEFAULT_ADDRESS_URL = "/user/addresses/default/";

    public static final String PEPPERTAP_AT_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.example.shopapp&hl=en";

    public static String getInternalBaseUrl() {
        return INTERNAL_BASE_URL;
    }

    public static String getCustomerServiceBaseUrl() {
        return CUSTOMER_SERVICE_BASE_URL;
    }

    public static String getCatalogueServiceBaseUrl() {
        return CATALOGUE_SERVICE_BASE_URL;
    }

    public static String getCustomerLoginUrl() {
        return getCustomerServiceBaseUrl() + CUSTOMER_LOGIN_URL;
    }

    public static String getPhoneNumVerificationUrl() {
        return getCustomerServiceBaseUrl() + PHONE_NUM_VERIFICATION_URL;
    }

    public static String getCheckLiveVersionUrl() {
        return getInternalBaseUrl() + CHECK_LIVE_VERSION_URL;
    }

    public static String getCategoriesListUrl(String zoneId) {
        // zoneId is inserted unencoded, so it must already be safe to place in a query string.
        return getCatalogueServiceBaseUrl() + CATEGORIES_LIST_URL + "?zone_id=" + zoneId;
    }

    public static String getProductsUrl(String zoneId, String categoryCode) {
        return getCatalogueServiceBaseUrl() + PRODUCTS_URL + "?zone_id=" + zoneId + "&category_code=" + categoryCode;
    }

    public static String getSearchUrl(String queryString, String zoneId) {
        String searchUrl = "";
        try {
            // The query is encoded with URLEncoder as UTF-8, so "milk & eggs" becomes
            // milk+%26+eggs; on any exception the error is logged and an empty string is returned
            // instead of a URL.
            searchUrl = getCatalogueServiceBaseUrl() + SEARCH_URL + "?q=" + URLEncoder.encode(queryString, "utf-8") +
                    "&zone_id=" + zoneId + "&format=json";
        } catch (Exception exception) {
            Log.e("getSearchUrl", exception.getMessage());
        }

        return searchUrl;
    }

    public static String getSearchableAreasUrl(String sessionId) {
        return getCustomerServiceBaseUrl() + SEARCHABLE_AREAS_URL + "?session_id=" + sessionId;
    }

    public static String getDeliverySlotsInfoUrl(String sessionId, String zoneId) {
        return getCustomerServiceBaseUrl() + SLOTS_URL + "?zone_id=" + zoneId + "&session_id=" + sessionId;
    }

    public static String getCartBulkUploadUrl() {
        return getCustomerServiceBaseUrl() + CART_BULK_UPLOAD_URL;
    }

    public static String getCheckoutUrl() {
        return getCustomerServiceBaseUrl() + CHECKOUT_URL;
    }

    public static String getOrdersListSummaryUrl(String sessionId) {
        return getCustomerServiceBaseUrl() + ORDERS_URL + "?session_id=" + sessionId;
    }

    public static String getOrderDetailsUrl(String sessionId, String orderId) {
        // orderId becomes a path segment before the query, e.g. order "42" and session "s1" give
        // /order/42?session_id=s1 after the host.
        return getCustomerServiceBaseUrl() + ORDERS_URL + orderId + "?session_id=" + sessionId;
    }

    public static String getCancelOrderUrl(String sessionId, String orderId) {
        // Cancel adds /cancel/ after the order id, e.g. /order/42/cancel/?session_id=s1.
        return getCustomerServiceBaseUrl() + ORDERS_URL + orderId + "/cancel/?session_id=" + sessionId;
    }

    public static String getProfileUploadUrl() {
        return getCustomerServiceBaseUrl() + PROFILE_UPLOAD_URL;
    }

    public static String getAddAddressUrl() {
        return getCustomerServiceBaseUrl() + ADD_ADDRESS_URL;
    }

    public static String getEditAddressUrl(String addressId) {
        // Address ids become a path segment with a trailing slash, e.g. id "7" gives
        // /user/addresses/edit/7/.
        return getCustomerServiceBaseUrl() + EDIT_ADDRESS_URL + addressId + "/";
    }

    public static String getDeleteAddressUrl(String addressId) {
        return getCustomerServiceBaseUrl() + DELETE_ADDRESS_URL + addressId + "/";
    }

    public static String getUpdateDefaultAddressUrl() {
        return getCustomerServiceBaseUrl() + UPDATE_DEFAULT_ADDRESS_URL;
    }

    public static String getTermsAndConditionsWebUrl() {
        return TERMS_AND_CONDITIONS_WEB_URL;
    }

    public static String getPolicyWebUrl() {
        return POLICY_WEB_URL;
    }

    public static String getFaqWebUrl() {
        return FAQ_WEB_URL;
    }

    /**
     * Returns its argument unchanged; the overload below builds the address from a product
     * instead.
     */
    public static String getAppendedMediaUrl(String appendedUrl) {
        return appendedUrl;
    }

    public static String getAppendedMediaUrl(ProductHelper.Product product) {
        // The product id fills both slots of the small-image template, giving that product's
        // 150x150 image address.
        return String.format(SMALL_IMAGE_URL, product.getId(), product.getId());
    }

    public static String getLargerImageUrl(ProductHelper.Product product) {
        // Same as the small image, using the 300x300 template.
        return String.format(LARGE_IMAGE_URL, product.getId(), product.getId());
    }

    public static String getPeppertapAtPlayStoreUrl() {
        return PEPPERTAP_AT_PLAY_STORE_URL;
    }

}
