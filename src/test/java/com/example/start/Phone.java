package com.example.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The phone around the app, not the app: its brand (system property phone.brand), its location
 * switched on, its storage with two pictures and one PDF document, the media store that lists them,
 * the apps outside that answer a pick, a photo, a crop and a permission request (the user allows
 * it), the launcher that shows the app's badge count, and its network, switched off and on.
 */
public class Phone extends ContentProvider {
    /** The phone's files, as the media store numbers them: 1 the picture, 2 the document, 3 the second picture. */
    public static final String PICTURE = "IMG_20240501_0930.jpg";
    public static final String DOCUMENT = "张三的简历.pdf";
    public static final String SECOND_PICTURE = "IMG_20240502_1815.jpg";
    private static final String[] TYPES = {"image/jpeg", "application/pdf", "image/jpeg"};
    private static final String LAUNCHER = "com.android.launcher3";
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
    /** The gallery's picks so far: each pick takes the next of the phone's pictures. */
    private static int picks;

    /** Makes the phone ready before the app starts on it. */
    static void setUp(Application app) {
        String brand = System.getProperty("phone.brand");
        if (brand != null) {
            ShadowBuild.setManufacturer(brand);
            ShadowBuild.setBrand(brand);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        ComponentName badges = new ComponentName(LAUNCHER, LAUNCHER + ".BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(badges);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(badges, new IntentFilter(BADGE));
        Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
        picks = 0;
    }

    /** The phone's picture: a square photo in the camera folder. */
    public static File picture() {
        return picture(PICTURE, Color.rgb(40, 120, 200));
    }

    /** The phone's second picture: a square photo of another colour in the camera folder. */
    public static File secondPicture() {
        return picture(SECOND_PICTURE, Color.rgb(220, 90, 40));
    }

    private static File picture(String name, int colour) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return file;
    }

    /** The phone's document: a one-page PDF in the download folder. */
    public static File document() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DOCUMENT);
        if (!file.exists()) {
            String text = "BT /F1 18 Tf 40 760 Td (Zhang San - Java developer - resume) Tj ET";
            String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                    "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                    "<</Length " + text.length() + ">>stream\n" + text + "\nendstream",
                    "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
            for (int i = 0; i < objects.length; i++) {
                xref.append(String.format("%010d 00000 n \n", pdf.length()));
                pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
            }
            int start = pdf.length();
            pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return file;
    }

    private static File file(int id) {
        return id == 1 ? picture() : id == 2 ? document() : secondPicture();
    }

    /**
     * What an app outside answers to a request the app sends out, or null where this phone has no
     * such app: the gallery picks the pictures in turn (the first, then the second, then the first
     * again), the camera takes the first picture as its photo, the crop of the square picture at
     * 1:1 is the picture itself, and the user allows a permission request.
     */
    static Intent answer(Context context, Intent request) throws IOException {
        switch (String.valueOf(request.getAction())) {
            case Intent.ACTION_PICK:
            case Intent.ACTION_GET_CONTENT:
                return new Intent().setData(uri(picks++ % 2 == 0 ? 1 : 3));
            case MediaStore.ACTION_IMAGE_CAPTURE:
                copy(context, uri(1), request.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
                return new Intent();
            case "com.android.camera.action.CROP":
                Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                copy(context, request.getData(), output);
                return new Intent().setData(output);
            case PackageManager.ACTION_REQUEST_PERMISSIONS:
                String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                return new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
            default:
                return null;
        }
    }

    private static Uri uri(int id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    private static void copy(Context context, Uri from, Uri to) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(from);
             OutputStream out = context.getContentResolver().openOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** The launcher's badge on the app's icon, as the app last set it (-1: none set). */
    static int badge() {
        int count = -1;
        Application app = RuntimeEnvironment.getApplication();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (BADGE.equals(sent.getAction()) && app.getPackageName().equals(sent.getStringExtra("badge_count_package_name"))) {
                count = sent.getIntExtra("badge_count", 0);
            }
        }
        return count;
    }

    /**
     * The phone's network switched off, as in airplane mode (no network at all; the app's chat
     * connection, the one it holds open, drops as its socket dies), or its mobile network (4G) back
     * on; either way the system tells the apps that connectivity changed.
     */
    static void network(boolean on) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, true) : null);
        if (!on) {
            Object chat = com.hyphenate.chat.SmackClient.getInstance().conn;
            Socket socket = chat == null ? null : ReflectionHelpers.getField(chat, "socket");
            if (socket != null) {
                socket.close();
            }
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
    }

    // ---- the media store ----

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Rows of the phone's files: all, images only under images/, one by its number, those of the asked MIME types. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        boolean images = uri.getPathSegments().contains("images");
        String last = uri.getLastPathSegment();
        for (int id = 1; id <= TYPES.length; id++) {
            String type = TYPES[id - 1];
            if ((images && !type.startsWith("image/")) || (args != null && !Arrays.asList(args).contains(type))
                    || (last.matches("\\d+") && !last.equals(String.valueOf(id)))) {
                continue;
            }
            File file = file(id);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.MediaColumns._ID:
                        row[i] = id;
                        break;
                    case MediaStore.MediaColumns.DATA:
                        row[i] = file.getPath();
                        break;
                    case MediaStore.MediaColumns.DISPLAY_NAME:
                        row[i] = file.getName();
                        break;
                    case MediaStore.MediaColumns.MIME_TYPE:
                        row[i] = type;
                        break;
                    case MediaStore.MediaColumns.SIZE:
                        row[i] = file.length();
                        break;
                    default:
                        row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(Integer.parseInt(uri.getLastPathSegment())), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String last = uri.getLastPathSegment();
        return last.matches("\\d+") ? TYPES[Integer.parseInt(last) - 1] : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
