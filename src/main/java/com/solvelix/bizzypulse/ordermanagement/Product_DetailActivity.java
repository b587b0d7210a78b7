/*
 * Shows one item's name, description, pack, price and picture, found by the code in the Code
 * intent extra within the bundled ItemList2.json asset. onCreate binds the views, then fillData
 * scans the asset's items array.
 */
package com.solvelix.bizzypulse.ordermanagement;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.utils.CommonUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product_DetailActivity extends Activity {
    public String ItemCode;
    TextView ItemName;
    TextView price;
    TextView ItemDes;
    TextView Package;
    EditText itemQty;
    ImageView imgslider = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_description);
        getActionBar();

        ItemName = (TextView) findViewById(R.id.ItemName);
        Package = (TextView) findViewById(R.id.Package);
        price = (TextView) findViewById(R.id.price);
        ItemDes = (TextView) findViewById(R.id.ItemDes);
        imgslider = (ImageView) findViewById(R.id.imgslider);

        // The intent must carry extras; without them getExtras() returns null and this call
        // throws.
        ItemCode = getIntent().getExtras().getString("Code");


        fillData(ItemCode);

    }

    private void fillData(String ItemCode) {
        try
        {
            String jsonStr = CommonUtilities.loadJSONFromAsset(this, "ItemList2.json");
            JSONArray data = new JSONObject(jsonStr).getJSONArray("items");

            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                // Codes match case-insensitively and the scan doesn't stop at a match, so a later
                // entry with the same code overwrites the views. On any parse or lookup error the
                // views keep their layout defaults.
                if (c.get("Code").toString().compareToIgnoreCase(ItemCode) == 0) {
                    ItemName.setText(c.getString("Name"));
                    getActionBar().setTitle(c.getString("Name"));
                    ItemDes.setText(c.getString("Desc"));
                    // The ImgUrl value is turned into a drawable resource id by
                    // CommonUtilities.getId against R.drawable.
                    imgslider.setImageResource(CommonUtilities.getId(c.getString("ImgUrl"), R.drawable.class));
                    Package.setText(c.getString("Pack"));
                    price.setText(c.getString("SalePrice"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
