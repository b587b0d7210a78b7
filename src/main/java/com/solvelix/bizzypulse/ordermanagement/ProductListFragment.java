/*
 * Shows the products of one category, read from the local store by a background task, with a
 * search box in the options menu that filters them by name. Products holds everything loaded and
 * FilterProducts the subset handed to the list adapter; the text watcher rebuilds that subset in
 * place. The list, a loading spinner and an empty-list text share the screen, and the helper
 * methods switch which of them is visible. Each view creation starts a new load, and its adapter
 * is registered with EventBus until onDestroyView.
 */
package com.solvelix.bizzypulse.ordermanagement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.ordermanagement.adapters.Product;
import com.solvelix.bizzypulse.ordermanagement.adapters.ProductListAdapter;
import com.solvelix.bizzypulse.utils.SqlDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ProductListFragment extends Fragment {


    public static final String CATEGORY_ID_TAG = "CATEGORY ID";
    public static final String CATEGORY_NAME_TAG = "CATEGORY NAME";
    TextView categoryTitle;
    private ListView mListView;
    private View mLoadingView;
    private int mShortAnimationDuration;
    ProductListAdapter adapter;
    ProductListActivity parentActivity;
    TextView noProductsTextView;
    ArrayList<Product> Products = new ArrayList<Product>();
    /**
     * After a successful load this is a copy of Products; filtering only clears and refills this
     * same object, which is the one handed to the adapter.
     */
    ArrayList<Product> FilterProducts = new ArrayList<Product>();
    /**
     * Used when neither the arguments nor the saved state supply a category.
     */
    public String CategoryId = "1";
    public String CategoryName = "";


    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing before the first load finishes does nothing, since the adapter is created in
            // onPostExecute.
            if (adapter != null) {
                String searchString = s.toString();
                int textLength = searchString.length();
                FilterProducts.clear();
                for (int i = 0; i < Products.size(); i++) {
                    String ProductName = Products.get(i).getName();
                    // Matching is a case-insensitive substring test, and names shorter than the
                    // query are skipped because they cannot contain it. For example, the query
                    // "oil" keeps "Mustard Oil" and drops "Rice", while an empty query keeps every
                    // product.
                    if (textLength <= ProductName.length()) {
                        if (ProductName.toUpperCase().contains(searchString.toUpperCase())) {
                            FilterProducts.add(Products.get(i));
                        }
                    }
                }
                if (FilterProducts.isEmpty()) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }


    };


    /**
     * Leaves the loading spinner as it is, unlike showEmptyView and showLoadingSpinner, which set
     * all three views.
     */
    private void hideEmptyView() {
        noProductsTextView.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only when products were loaded, and fades the list in and the spinner out over
     * mShortAnimationDuration. Calling animate() on the loading view again sets a new listener on
     * its animator, replacing the one from onPostExecute, so the empty view isn't shown
     * afterwards.
     */
    private void crossFade() {
        // Set the content view to 0% opacity but visible, so that it is visible
        // (but fully transparent) during the animation.
        mListView.setAlpha(0f);
        mListView.setVisibility(View.VISIBLE);
        // Animate the content view to 100% opacity, and clear any animation
        // listener set on the view.
        mListView.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);

        // Animate the loading view to 0% opacity. After the animation ends,
        // hide it together with the empty text.
        mLoadingView.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLoadingView.setVisibility(View.INVISIBLE);
                        noProductsTextView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    private void showLoadingSpinner() {
        mLoadingView.setVisibility(View.VISIBLE);
        noProductsTextView.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.INVISIBLE);
    }

    private void showEmptyView() {
        noProductsTextView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read first and then overwritten by the arguments. getArguments() must not
        // be null here; ProductListActivity sets it in ShowProductList.
        if (savedInstanceState != null) {

            CategoryId = savedInstanceState.getString(CATEGORY_ID_TAG);
            CategoryName = savedInstanceState.getString(CATEGORY_NAME_TAG);
        }



        // arguments take precedence over the saved state
        if (getArguments().getString("CategoryId") != null) {
            CategoryId = getArguments().getString("CategoryId");
            CategoryName = getArguments().getString("CategoryName");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the CATEGORY_* keys, which differ from the argument keys read in onCreate.
        outState.putString(CATEGORY_ID_TAG, CategoryId);
        outState.putString(CATEGORY_NAME_TAG, CategoryName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.productlist_order, container, false);
        parentActivity = (ProductListActivity) getActivity();
        rootView.findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.OnHomePressed();
            }
        });
        categoryTitle = (TextView) rootView.findViewById(R.id.breadcrumb_category_title);
        noProductsTextView = (TextView) rootView.findViewById(R.id.no_products_text);
        mListView = (ListView) rootView.findViewById(R.id.listView1);
        mLoadingView = rootView.findViewById(R.id.loading_spinner);
        // 500 ms, used by both fade animations.
        mShortAnimationDuration = 500;
        categoryTitle.setText(CategoryName);

        // Each view creation starts a fresh load, and the load needs parentActivity, set above,
        // for the database call.
        new FillDataJsonTask().execute();

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // hide the keyboard while scrolling
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any change of scroll state hides the keyboard opened by the search box.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes items that the activity or other fragments added, so only this fragment's menu
        // shows.
        menu.clear();
        inflater.inflate(R.menu.clientfrag_list, menu);
        MenuItem item = menu.findItem(R.id.action_search);

        MenuItemCompat.setActionView(item,
                R.layout.layout_search);
        EditText editTextSearch = (EditText) MenuItemCompat.getActionView(item)
                .findViewById(R.id.txtSearch);

        // Each menu creation builds a new search field, so the watcher is attached again on every
        // rebuild.
        editTextSearch.addTextChangedListener(textWatcher);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requesting the options menu here makes onCreateOptionsMenu run once the activity exists.
        setHasOptionsMenu(true);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    class FillDataJsonTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Leaves only the spinner visible while loading.
            hideEmptyView();
            showLoadingSpinner();
        }

        @Override
        protected String doInBackground(String... args) {
            String ret = "";
            // Cleared and filled on the background thread before onPostExecute reads the result.
            Products.clear();
            try
            {
                JsonArray data = SqlDao.GetProductList(parentActivity, CategoryId);
                for (int i = 0; i < data.size(); i++) {
                    JsonObject c = data.get(i).getAsJsonObject();
                    // Every listed key must be present. A missing key makes get return null and
                    // the call throw, which ends the loop with only the earlier rows in Products.
                    Product mProduct = new Product(c.get("Id").getAsString(), c.get("ProductCode").getAsString(),
                            c.get("Name").getAsString(), c.get("CategoryId").getAsString(), c.get("ShortDesc").getAsString(),
                            c.get("FullDesc").getAsString(), c.get("NetWt").getAsString(),
                            c.get("GrossWt").getAsString(), c.get("UOM").getAsString(),
                            c.get("ImagePath").getAsString(), c.get("Mrp").getAsString(),
                            c.get("SalePrice").getAsString(), c.get("CategoryName").getAsString());
                    Products.add(mProduct);
                }
                // Copied only after the whole loop succeeds; on failure FilterProducts keeps its
                // previous contents.
                FilterProducts = new ArrayList<Product>(Products);

            } catch (Exception e) {
                e.printStackTrace();
                // Views can only be changed on the UI thread, so the empty view is posted there
                // from the background.
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEmptyView();
                    }
                });
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String message) {

            // The adapter receives FilterProducts, the same object the text watcher later refills.
            adapter = new ProductListAdapter(parentActivity, FilterProducts, CategoryName);
            mListView.setAdapter(adapter);

            // Animate the loading view to 0% opacity and, when no product was loaded, show the
            // empty view once the animation ends.
            mLoadingView.animate()
                    .alpha(0f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            showEmptyView();
                        }
                    });

            if (!FilterProducts.isEmpty())
                crossFade();
            // Registered so the adapter receives bus events while this view exists; onDestroyView
            // undoes it.
            EventBus.getDefault().register(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view creation loads and registers a new adapter.
        if (adapter != null)
            EventBus.getDefault().unregister(adapter);
    }
}
