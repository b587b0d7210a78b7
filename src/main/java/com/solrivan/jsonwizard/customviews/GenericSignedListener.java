/*
 * Wires the clear and save buttons of a signature field to its SignaturePad and, on save, turns
 * the drawing into a JPEG file whose path becomes the field's value. The constructor finds the
 * buttons and the pad by child position in the field's root view, so that layout must keep that
 * order. The SignaturePad callbacks enable both buttons after a stroke and disable them after a
 * clear. Saving flattens the bitmap onto white and writes it under JsonFormConstants.APP_DIR. It
 * then records the path with the JsonApi taken from the root view's context, both as the field
 * value and as a media entry.
 */
package com.solrivan.jsonwizard.customviews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.constants.JsonFormConstants;
import com.solrivan.jsonwizard.interfaces.JsonApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;

public class GenericSignedListener implements SignaturePad.OnSignedListener {

    /**
     * Root of the field: a LinearLayout whose context must implement JsonApi and whose R.id.key
     * tag names the field.
     */
    private View mView;
    private Button ClearBtn;
    private Button SaveBtn;
    private SignaturePad signaturePad ;
    private String mStepName;

    public GenericSignedListener(String stepName, View view) {
        this.mView = view;
        this. mStepName = stepName;

        // Expected children: index 1 is a FrameLayout holding the pad first, and index 2 is a row
        // with clear at 0 and save at 1; a different order fails on these casts or on null
        // children.
        LinearLayout linearLayout = (LinearLayout)((LinearLayout) mView).getChildAt(2);
        ClearBtn = (Button)linearLayout.getChildAt(0);
        SaveBtn = (Button)linearLayout.getChildAt(1);
        FrameLayout frameLayout = (FrameLayout)((LinearLayout) mView).getChildAt(1);
        signaturePad = (SignaturePad) frameLayout.getChildAt(0);
        SaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
                JsonApi jsonApi = (JsonApi) mView.getContext();
                String key = (String) mView.getTag(R.id.key);
                // Save is disabled after one save so the same drawing is not written twice.
                // Drawing again calls onSigned, which enables it again. A failed save leaves it
                // enabled and says so.
                if (addSignatureToGallery(signatureBitmap, jsonApi, key))
                    SaveBtn.setEnabled(false);
                else
                    Toast.makeText(mView.getContext(), "Unable to save the signature", Toast.LENGTH_SHORT).show();
            }
        });

        ClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePad.clear();
            }
        });

    }


    @Override
    public void onStartSigning() {
        // Nothing to do until the stroke ends: onSigned then enables the buttons.
    }

    @Override
    public void onSigned() {
        SaveBtn.setEnabled(true);
        ClearBtn.setEnabled(true);
    }

    @Override
    public void onClear() {
        SaveBtn.setEnabled(false);
        ClearBtn.setEnabled(false);
    }

    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        // JPEG has no alpha channel, so the signature is drawn over an opaque white canvas of the
        // same size; the strokes keep their pixels and the transparent background becomes white.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        OutputStream stream = new FileOutputStream(photo);
        // Quality is 80 of 100; FileOutputStream overwrites any existing file at this path.
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();
    }

    /**
     * Returns true only when the file is written and both JsonApi calls succeed. An IOException or
     * JSONException is printed and gives false, even though the file may already be on disk by
     * then. Other exceptions are not caught here.
     */
    public boolean addSignatureToGallery(Bitmap signature, JsonApi jsonApi, String Key) {
        boolean result = false;
        try {
            // The name is unique per millisecond, e.g. a save at 12345 ms gives
            // Signature_12345.jpg; two saves in the same millisecond would get the same name.
            File photo = new File(JsonFormConstants.APP_DIR, String.format("Signature_%d.jpg", System.currentTimeMillis()));
            saveBitmapToJPG(signature, photo);
            String filePath = photo.getPath();
            jsonApi.writeValue(mStepName, Key, filePath );
            // The media reference joins step and key, e.g. step "step1" and key "sig" give
            // "step1_sig".
            jsonApi.AddMedia(mStepName+"_"+Key,filePath,"Image");
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
