// Stand-in for the picker screen of a photo/file picker library (FilePicker-like, not served by Maven Central), under
// the renamed package h.a: lists the device's stored images (or documents) from the MediaStore, lets the user check up
// to the maximum count and answers RESULT_OK with the checked paths ("SELECTED_PHOTOS" or "SELECTED_DOCS").
package h.a;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * The library shows a grid of thumbnails and can offer a camera entry. Here the screen is a plain
 * multiple-choice list of file names with no camera, and only the paths of the checked rows are
 * returned.
 */
public class PickerActivity extends Activity {
    static final String EXTRA_MODE = "picker_mode";
    static final String EXTRA_MAX_COUNT = "picker_max_count";
    static final String EXTRA_THEME = "picker_theme";
    static final int MODE_PHOTO = 1;
    static final int MODE_DOC = 2;

    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        final int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_PHOTO);
        final int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        loadPaths(mode);
        ArrayList<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listView.getCheckedItemCount() > maxCount) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "最多可选" + maxCount + "个", Toast.LENGTH_SHORT).show();
            }
        });
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> {
            ArrayList<String> picked = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                if (listView.isItemChecked(i)) {
                    picked.add(paths.get(i));
                }
            }
            Intent data = new Intent();
            data.putStringArrayListExtra(mode == MODE_DOC ? "SELECTED_DOCS" : "SELECTED_PHOTOS", picked);
            setResult(RESULT_OK, data);
            finish();
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }

    private void loadPaths(int mode) {
        Uri uri;
        String selection = null;
        String[] args = null;
        if (mode == MODE_DOC) {
            uri = MediaStore.Files.getContentUri("external");
            selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN (?,?,?,?,?)";
            args = new String[]{"application/pdf", "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "text/plain", "image/jpeg"};
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法读取文件列表", Toast.LENGTH_SHORT).show();
        }
    }
}
