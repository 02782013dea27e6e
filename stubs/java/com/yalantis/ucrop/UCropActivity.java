// Stand-in for uCrop's crop screen: keeps the whole image, writes it to the destination and returns.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    /** Reads the source fully before writing, as source and destination may be the same Uri. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri destination = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            OutputStream out = getContentResolver().openOutputStream(destination);
            out.write(bytes.toByteArray());
            out.close();
            setResult(RESULT_OK, new Intent().setData(destination));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
