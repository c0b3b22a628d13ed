package com.example.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The phone's part, not the app's: hosts the app's activities under Robolectric the way Android
 * would (starts what the app starts, keeps the back stack, hands results back, pauses and resumes),
 * stands in for the finger (tap, type, item, back) and prints the foreground screen as text.
 */
public class Device {
    /** One activity on the back stack, with who started it for which request code. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final List<String> external = new ArrayList<>();
    private int toastsSeen;

    /** Starts the server stand-in on port 80 of this machine (the hosts file points the app's names here). */
    public static StubServer startServer() {
        return StubServer.start(Integer.getInteger("stub.port", 80));
    }

    /**
     * This device has no SDK sandbox: Robolectric's package manager can't answer the check that
     * LocalActivityManager (the swipeable detail pages) runs when it starts a page.
     */
    private static void noSdkSandbox() {
        try {
            Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
            ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS",
                    Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[]{flags}, (proxy, method, args) -> false));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A phone that a finger drives is in touch mode, its windows too (Robolectric's window manager
     * says otherwise, while a view not yet in a window takes the phone's touch-mode default).
     */
    private static void inTouchMode() {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
    }

    /** Opens the app from the manifest's launcher activity, as the launcher does. */
    public Device launch() {
        noSdkSandbox();
        inTouchMode();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        String name = found.isEmpty() ? "com.example.android.ui.SplashActivity" : found.get(0).activityInfo.name;
        main.setClassName(app, name);
        start(main, null, -1);
        settle();
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            external.add(String.valueOf(intent));
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.size() - 1, false);
            }
        }
        Activity previous = top();
        if (previous != null) {
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(controller, caller, requestCode));
        controller.setup();
        if (previous != null && !previous.isFinishing()) {
            stack.get(stack.size() - 2).controller.stop();
        }
    }

    private void remove(int index, boolean resumeBelow) {
        Entry entry = stack.remove(index);
        Activity activity = entry.controller.get();
        ShadowActivity shadow = shadowOf(activity);
        try {
            if (!activity.isDestroyed()) {
                entry.controller.pause().stop().destroy();
            }
        } catch (RuntimeException e) {
            System.out.println("! " + activity.getClass().getSimpleName() + " destroy: " + e);
        }
        if (entry.caller != null && entry.requestCode >= 0 && !entry.caller.isDestroyed()) {
            shadowOf(entry.caller).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (resumeBelow && index == stack.size() && !stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            below.controller.restart().start().resume();
        }
    }

    /** Closes every screen of the app, as the system does when the app's task is removed. */
    public void close() {
        while (!stack.isEmpty()) {
            remove(stack.size() - 1, false);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, starts what the app asked for and drops what it finished, until calm. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            boolean changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Activity caller = top();
            ShadowActivity.IntentForResult next;
            while (caller != null && (next = shadowOf(caller).getNextStartedActivityForResult()) != null) {
                start(next.intent, caller, next.requestCode);
                changed = true;
            }
            Intent plain;
            while ((plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (caller == null && plain.getComponent() != null) {
                    start(plain, null, -1);
                    changed = true;
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).controller.get();
                if (a.isFinishing() || a.isDestroyed()) {
                    remove(i, true);
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /** Lets background work finish: runs the main looper for about the given seconds. */
    public void waitFor(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        settle();
    }

    // ---- what is shown ----

    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The views that a finger reaches first: a popup, then a dialog, then the activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shownPopup();
        if (popup != null && popup.getContentView() != null) {
            roots.add(popup.getContentView());
        }
        Dialog dialog = shownDialog();
        if (dialog != null && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        Activity activity = top();
        if (activity != null) {
            roots.add(activity.getWindow().getDecorView());
        }
        return roots;
    }

    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        out.append("== ").append(activity == null ? "(no activity: the app has ended)" : activity.getClass().getName()).append('\n');
        for (String intent : external) {
            out.append("(opened outside the app: ").append(intent).append(")\n");
        }
        external.clear();
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            toastsSeen = toasts.size();
        }
        if (shownPopup() != null) {
            out.append("-- popup --\n");
            dump(shownPopup().getContentView(), 1, out);
        }
        if (shownDialog() != null) {
            out.append("-- dialog --\n");
            dump(shownDialog().getWindow().getDecorView(), 1, out);
        }
        if (activity != null) {
            out.append("-- screen --\n");
            dump(activity.getWindow().getDecorView(), 1, out);
        }
        return out.toString();
    }

    private void dump(View view, int depth, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
        boolean leaf = !(view instanceof ViewGroup) || view instanceof AdapterView || view instanceof RecyclerView;
        if (id != null || (text != null && text.length() > 0) || view instanceof AdapterView || view instanceof RecyclerView) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                line.append("  ");
            }
            line.append(id == null ? "-" : id).append(" ").append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                line.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            }
            if (hint != null && hint.length() > 0 && (text == null || text.length() == 0)) {
                line.append(" hint=\"").append(hint).append('"');
            }
            if (view instanceof CompoundButton) {
                line.append(((CompoundButton) view).isChecked() ? " [checked]" : " [unchecked]");
            }
            if (!view.isEnabled()) {
                line.append(" [disabled]");
            }
            if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
                line.append(" rows=").append(((AdapterView<?>) view).getAdapter().getCount());
            }
            if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
                line.append(" rows=").append(((RecyclerView) view).getAdapter().getItemCount());
            }
            out.append(line).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), leaf ? depth + 2 : depth + 1, out);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- the finger ----

    public View find(String idOrText) {
        for (View root : roots()) {
            View found = find(root, idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String idOrText) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (idOrText.equals(idName(view))
                || (view instanceof TextView && idOrText.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void tap(String idOrText) {
        View view = find(idOrText);
        if (view == null) {
            throw new IllegalArgumentException("no view shows " + idOrText);
        }
        View clickable = view;
        while (!clickable.hasOnClickListeners() && !clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        if (clickable.hasOnClickListeners() || clickable.isClickable()) {
            clickable.performClick();
        } else {
            view.performClick();
        }
        settle();
    }

    public void type(String id, String text) {
        View view = find(id);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no text field " + id);
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        settle();
    }

    public void item(String listId, int n) {
        View view = find(listId);
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            View row = list.getAdapter().getView(n, null, list);
            list.performItemClick(row, n, list.getAdapter().getItemId(n));
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
            if (holder == null) {
                throw new IllegalArgumentException("no row " + n + " in " + listId);
            }
            holder.itemView.performClick();
        } else {
            throw new IllegalArgumentException("no list " + listId);
        }
        settle();
    }

    public void back() {
        Dialog dialog = shownDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (shownPopup() != null) {
            shownPopup().dismiss();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    /** Carries out one command line; returns false for an unknown command. */
    public boolean command(String line) {
        String[] parts = line.trim().split("\\s+", 3);
        switch (parts[0]) {
            case "tap":
                tap(line.trim().substring(4).trim());
                return true;
            case "type":
                type(parts[1], parts.length > 2 ? parts[2] : "");
                return true;
            case "item":
                item(parts[1], Integer.parseInt(parts[2]));
                return true;
            case "back":
                back();
                return true;
            case "wait":
                waitFor(parts.length > 1 ? Double.parseDouble(parts[1]) : 2);
                return true;
            case "screen":
                settle();
                return true;
            default:
                return false;
        }
    }
}
