// Stand-in for the Tencent TBS file viewer's TbsReaderView (not served by Maven Central): shows a local file given by
// the bundle's "filePath". PDF pages are rendered with Android's PdfRenderer (where it cannot run, as under Robolectric,
// the view says so), text files are shown as text and images as images; preOpen answers false for other types (Office
// documents), which this viewer cannot show.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {
    private static final String TAG = "TbsReaderView";
    private static final List<String> TEXT = Arrays.asList("txt", "log", "csv", "json", "xml");
    private static final List<String> IMAGE = Arrays.asList("png", "jpg", "jpeg", "bmp", "gif", "webp");

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    /**
     * This callback is kept but never called in this stub, whereas TBS reports reader actions to
     * the app through it.
     */
    private final ReaderCallback callback;
    private PdfRenderer renderer;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
    }

    /** Whether a file with this extension can be shown. */
    public boolean preOpen(String fileType, boolean isTemp) {
        String type = fileType == null ? "" : fileType.toLowerCase(Locale.ROOT);
        return "pdf".equals(type) || TEXT.contains(type) || IMAGE.contains(type);
    }

    public void openFile(Bundle bundle) {
        removeAllViews();
        // Only filePath is read here. The tempPath entry that TBS apps pass as the reader's
        // working folder is ignored.
        String path = bundle.getString("filePath");
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            showText("文件不存在");
            return;
        }
        String name = file.getName();
        String type = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        try {
            if ("pdf".equals(type)) {
                showPdf(file);
            } else if (IMAGE.contains(type)) {
                ImageView imageView = new ImageView(getContext());
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                scroll(imageView);
            } else {
                showText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            Log.e(TAG, "open " + path, e);
            showText("文件打开失败");
        }
    }

    private void showPdf(File file) throws IOException {
        renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        LinearLayout pages = new LinearLayout(getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        int width = Math.max(getResources().getDisplayMetrics().widthPixels, 1);
        for (int i = 0; i < renderer.getPageCount(); i++) {
            PdfRenderer.Page page = renderer.openPage(i);
            int height = Math.max(1, width * page.getHeight() / Math.max(page.getWidth(), 1));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(bitmap);
            pages.addView(imageView);
        }
        scroll(pages);
    }

    private void showText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        scroll(textView);
    }

    private void scroll(android.view.View content) {
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(content);
        addView(scrollView);
    }

    public void onStop() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }
}
