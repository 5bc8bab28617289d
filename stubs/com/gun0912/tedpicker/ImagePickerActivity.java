// Stand-in for the tedpicker library's com.gun0912.tedpicker.ImagePickerActivity (not served by any
// registry reached here): lists the image files in the device's Pictures folder as checkable rows;
// Done returns the ticked files as file: Uris in the "image_uris" extra.
package com.gun0912.tedpicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lists only the image files directly inside the public Pictures folder as checkable name rows.
 * Done returns the ticked files as file: Uris under "image_uris" once their count lies between the
 * Config's minimum and limit; otherwise it shows a toast and stays open. Unlike the tedpicker
 * library, whose picker also offers camera capture and a thumbnail gallery, this stub has no
 * camera and shows file names only.
 */
public class ImagePickerActivity extends Activity {

    public static final String EXTRA_IMAGE_URIS = "image_uris";

    private static Config config = new Config();

    private final List<File> images = new ArrayList<>();
    private ListView list;

    public static void setConfig(Config newConfig) {
        config = newConfig != null ? newConfig : new Config();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (config.getToolbarTitleRes() != 0) {
            setTitle(getString(config.getToolbarTitleRes()));
        }

        File[] files = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && isImage(file.getName())) {
                    images.add(file);
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : images) {
            names.add(file.getName());
        }

        list = new ListView(this);
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice, names));

        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(done, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void done() {
        ArrayList<Uri> uris = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) {
                uris.add(Uri.fromFile(images.get(i)));
            }
        }
        int min = config.getSelectionMin();
        int limit = config.getSelectionLimit();
        if (uris.size() < min || uris.size() > limit) {
            String message = limit == Integer.MAX_VALUE
                    ? "Pick at least " + min + " images"
                    : "Pick " + min + " to " + limit + " images";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_IMAGE_URIS, uris));
        finish();
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".webp") || lower.endsWith(".gif");
    }
}
