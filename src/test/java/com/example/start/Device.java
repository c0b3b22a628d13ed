package com.example.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.StubServer;

/**
 * The phone's part, not the app's: hosts the app's activities under Robolectric the way Android
 * would (starts what the app starts, keeps the back stack, hands results back, pauses and resumes,
 * lets Phone's outside apps answer what no activity of the app takes), stands in for the finger
 * (tap, press, type, enter, item, swipe, turn, back, home), switches the phone's network off and
 * on, and prints the foreground screen as text.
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
    private boolean away;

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
        Phone.setUp(app);
        away = false;
        inFront(true);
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
            answerOutside(intent, caller);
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
        if (resumeBelow && !away && index == stack.size() && !stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            below.controller.restart().start().resume();
        }
    }

    /** Lets an app outside (Phone) answer a request that no activity of the app takes, else notes it. */
    private void answerOutside(Intent intent, Activity caller) {
        Intent answer = null;
        try {
            answer = caller == null ? null : Phone.answer(caller, intent);
        } catch (java.io.IOException e) {
            external.add("failed outside the app: " + e);
        }
        if (answer == null) {
            external.add("opened outside the app: " + intent);
            return;
        }
        external.add("answered outside the app: " + intent.getAction() + (answer.getData() == null ? "" : " with " + answer.getData()));
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, answer);
    }

    /** Closes every screen of the app, as the system does when the app's task is removed. */
    public void close() {
        while (!stack.isEmpty()) {
            remove(stack.size() - 1, false);
        }
        away = false;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the system tells the app of its process: in front, or in the background. */
    private static void inFront(boolean front) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** The home key: the app goes to the background and its screen stops; the home screen shows. */
    public void home() {
        if (!away && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        away = true;
        inFront(false);
        settle();
    }

    /** Back from the home screen into the app, where it was. */
    private void comeBack() {
        if (away && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().start().resume();
        }
        away = false;
        inFront(true);
    }

    /** The app's icon on the launcher: the app comes back where it was, or starts when it has ended. */
    public void launcher() {
        if (stack.isEmpty()) {
            launch();
            return;
        }
        comeBack();
        settle();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A tap on the n-th posted notification: it opens what it was posted for. */
    public void notification(int n) throws PendingIntent.CanceledException {
        StatusBarNotification posted = notifications().getActiveNotifications()[n];
        comeBack();
        posted.getNotification().contentIntent.send();
        if ((posted.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            notifications().cancel(posted.getTag(), posted.getId());
        }
        settle();
    }

    /** Runs the main looper, starts what the app asked for and drops what it finished, until calm. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            boolean changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Activity caller;
            ShadowActivity.IntentForResult next;
            // what is started comes from the screen on top, which may be one just started; Robolectric hands
            // the latest first, so what was asked at once starts in the order it was asked
            while ((caller = top()) != null) {
                List<ShadowActivity.IntentForResult> asked = new ArrayList<>();
                while ((next = shadowOf(caller).getNextStartedActivityForResult()) != null) {
                    asked.add(0, next);
                }
                if (asked.isEmpty()) {
                    break;
                }
                for (ShadowActivity.IntentForResult request : asked) {
                    start(request.intent, caller, request.requestCode);
                }
                changed = true;
            }
            List<Intent> plain = new ArrayList<>();
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                plain.add(0, intent);
            }
            for (Intent started : plain) {
                if (caller == null && started.getComponent() != null) {
                    start(started, null, -1);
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

    /** The windows shown over the activity's screen (its own and its pages' dialogs and popups), the top-most first. */
    private List<View> windowsOver(Activity activity) {
        List<View> over = new ArrayList<>();
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            Context context = window.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            Context owner = context;
            // a page screen of the top one (a pager's) is on no stack; a screen that has ended takes its windows with it
            boolean page = owner instanceof Activity && !((Activity) owner).isDestroyed() && !((Activity) owner).isFinishing()
                    && stack.stream().noneMatch(entry -> entry.controller.get() == owner);
            if ((owner == activity || page) && window != activity.getWindow().getDecorView() && window.getVisibility() == View.VISIBLE) {
                over.add(window);
            }
        }
        return over;
    }

    private static int flags(View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
    }

    /**
     * The windows that a finger reaches, the top-most first: a dialog or a focusable popup takes
     * every touch, so the windows under it are out of reach.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity activity = top();
        if (activity == null || away) {
            return roots;
        }
        View screen = activity.getWindow().getDecorView();
        for (View window : windowsOver(activity)) {
            if ((flags(window) & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
                roots.add(window);
                if ((flags(window) & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) {
                    return roots;
                }
            }
        }
        roots.add(screen);
        return roots;
    }

    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        if (away) {
            out.append("== (the home screen: the app is in the background)\n");
            if (Phone.badge() >= 0) {
                out.append("launcher badge: ").append(Phone.badge()).append('\n');
            }
            StatusBarNotification[] posted = notifications().getActiveNotifications();
            for (int i = 0; i < posted.length; i++) {
                out.append("notification ").append(i).append(": ").append(posted[i].getNotification().extras.getCharSequence(Notification.EXTRA_TITLE))
                        .append(" | ").append(posted[i].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
            activity = null;
        } else {
            out.append("== ").append(activity == null ? "(no activity: the app has ended)" : activity.getClass().getName()).append('\n');
        }
        for (String note : external) {
            out.append("(").append(note).append(")\n");
        }
        external.clear();
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            toastsSeen = toasts.size();
        }
        if (activity != null) {
            for (View window : windowsOver(activity)) {
                int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
                out.append(type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                        ? "-- popup --\n" : "-- dialog --\n");
                dump(window, 1, out);
            }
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
            if (view instanceof NumberPicker && ((NumberPicker) view).getDisplayedValues() != null) {
                NumberPicker picker = (NumberPicker) view;
                line.append(" at \"").append(picker.getDisplayedValues()[picker.getValue() - picker.getMinValue()])
                        .append("\" of ").append(Arrays.toString(picker.getDisplayedValues()));
            }
            if (view instanceof Checkable) {
                line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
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
                if (!offPage(group, group.getChildAt(i))) {
                    dump(group.getChildAt(i), leaf ? depth + 2 : depth + 1, out);
                }
            }
        }
    }

    /** A pager shows one page: the others lie off the screen. */
    private static boolean offPage(ViewGroup group, View child) {
        if (!(group instanceof ViewPager)) {
            return false;
        }
        ViewPager.LayoutParams params = (ViewPager.LayoutParams) child.getLayoutParams();
        return !params.isDecor && (int) ReflectionHelpers.getField(params, "position") != ((ViewPager) group).getCurrentItem();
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
                || (view instanceof TextView && (idOrText.contentEquals(((TextView) view).getText()) || link((TextView) view, idOrText) != null))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = offPage(group, group.getChildAt(i)) ? null : find(group.getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The link inside the text that shows these words, where the text takes taps on its links. */
    private static ClickableSpan link(TextView view, String words) {
        if (!(view.getText() instanceof Spanned) || !(view.getMovementMethod() instanceof LinkMovementMethod)) {
            return null;
        }
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (words.contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) {
                return span;
            }
        }
        return null;
    }

    private View shown(String idOrText) {
        View view = find(idOrText);
        if (view == null) {
            throw new IllegalArgumentException("no view shows " + idOrText);
        }
        return view;
    }

    /** A finger's tap (down, then up) on what shows the id or text, or on the link with that text. */
    public void tap(String idOrText) {
        View view = shown(idOrText);
        ClickableSpan link = view instanceof TextView ? link((TextView) view, idOrText) : null;
        if (link != null) {
            link.onClick(view);
        } else {
            touch(view, 0);
        }
        settle();
    }

    /** A finger held on what shows the id or text for the given seconds (a long press from about half a second). */
    public void press(String idOrText, double seconds) {
        touch(shown(idOrText), seconds);
        settle();
    }

    /** A view's own answer to a touch, as Android asks each view under the finger: the aimed one with its children, the others by their touch listener, then onTouchEvent. */
    private static boolean takes(View view, View aimed, MotionEvent event) {
        if (view == aimed) {
            return view.dispatchTouchEvent(event);
        }
        Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
        View.OnTouchListener listener = listeners == null ? null : ReflectionHelpers.getField(listeners, "mOnTouchListener");
        return (listener != null && view.isEnabled() && listener.onTouch(view, event)) || view.onTouchEvent(event);
    }

    /**
     * The finger on the view, held for the given seconds: the first view from it outwards that takes
     * the touch gets it down and up; a row of a list is the list's item, clicked or long-clicked.
     */
    private void touch(View aimed, double seconds) {
        int[] at = new int[2];
        aimed.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (View view = aimed; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            int[] origin = new int[2];
            view.getLocationInWindow(origin);
            float x = at[0] - origin[0] + aimed.getWidth() / 2f;
            float y = at[1] - origin[1] + aimed.getHeight() / 2f;
            if (takes(view, aimed, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))) {
                if (seconds > 0) {
                    waitFor(seconds);
                }
                takes(view, aimed, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
            if (view.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) view.getParent();
                int position = list.getPositionForView(view);
                if (seconds * 1000 < ViewConfiguration.getLongPressTimeout()) {
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    waitFor(seconds);
                    ReflectionHelpers.callInstanceMethod(list, "performLongPress", ClassParameter.from(View.class, view),
                            ClassParameter.from(int.class, position), ClassParameter.from(long.class, list.getItemIdAtPosition(position)));
                }
                return;
            }
        }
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

    /** The keyboard's action key (search, done, ...) as the text field asks the keyboard to show it. */
    public void enter(String id) {
        View view = find(id);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no text field " + id);
        }
        int action = ((EditText) view).getImeOptions() & EditorInfo.IME_MASK_ACTION;
        ((EditText) view).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        settle();
    }

    /** A tap on the n-th row of a list (scrolled to it): the row's own click where it has one, else the list's item click. */
    public void item(String listId, int n) {
        View view = find(listId);
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            if (row == null) {
                row = list.getAdapter().getView(n, null, list);
            }
            if (row.hasOnClickListeners()) {
                row.performClick();
            } else {
                list.performItemClick(row, n, list.getItemIdAtPosition(n));
            }
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            RecyclerView.ViewHolder holder = null;
            for (int tries = 0; tries < 2 && holder == null; tries++) {
                if (tries > 0) {
                    list.scrollToPosition(n);
                }
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 1080, list.getMeasuredHeight());
                holder = list.findViewHolderForAdapterPosition(n);
            }
            if (holder == null) {
                throw new IllegalArgumentException("no row " + n + " in " + listId);
            }
            holder.itemView.performClick();
        } else {
            throw new IllegalArgumentException("no list " + listId);
        }
        settle();
    }

    /** A finger's swipe across a pager: left brings its next page, right its previous one. */
    public void swipe(String pagerId, String direction) {
        View view = find(pagerId);
        if (!(view instanceof ViewPager)) {
            throw new IllegalArgumentException("no pager " + pagerId);
        }
        ViewPager pager = (ViewPager) view;
        pager.setCurrentItem(pager.getCurrentItem() + ("left".equals(direction) ? 1 : -1), false);
        settle();
    }

    /** The finger moves the list down to its first row, then pulls it from its top and lets go, so that the list (or what holds it) refreshes. */
    public void pull(String listId) {
        View list = shown(listId);
        toEnd(list, -1);
        drag(list, 10, 300 * list.getResources().getDisplayMetrics().density);
        settle();
    }

    /** The finger moves the list up until its last row shows, then lets go, so that the list loads more. */
    public void scroll(String listId) {
        toEnd(shown(listId), 1);
        settle();
    }

    /** Drags the list a drag at a time towards its last (direction 1) or first (-1) row, until it moves no further. */
    private void toEnd(View list, int direction) {
        for (int drags = 0; drags < 50 && list.canScrollVertically(direction); drags++) {
            drag(list, list.getHeight() * (0.5f + 0.4f * direction), -direction * list.getHeight() * 0.8f);
            settle();
        }
    }

    /** Down at fromY inside the view, moved by dy in small steps, held still, then up (no fling), through the view's window. */
    private static void drag(View view, float fromY, float dy) {
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + fromY;
        long down = SystemClock.uptimeMillis();
        long time = down;
        window.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            time += 20;
            window.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y + dy * step / 20, 0));
        }
        time += 500;
        window.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, x, y + dy, 0));
        // the screen's frames for a second after the finger lets go, drawn as the clock moves (the looper waits):
        // a view animation ends in a frame, where its view hears of it (a refresh spinner's start of the refresh)
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
        for (int i = 0; i < 60; i++) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            window.draw(frame);
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
        }
    }

    /** Turns a picker to the row that shows the text (a date picker to yyyy-MM-dd, a time picker to HH:mm). */
    public void turn(String pickerId, String row) {
        View view = find(pickerId);
        if (view instanceof NumberPicker) {
            NumberPicker picker = (NumberPicker) view;
            String[] rows = picker.getDisplayedValues();
            int value = rows == null ? Integer.parseInt(row) : picker.getMinValue() + Arrays.asList(rows).indexOf(row);
            if (value < picker.getMinValue() || value > picker.getMaxValue()) {
                throw new IllegalArgumentException("no row " + row + " in " + pickerId);
            }
            int old = picker.getValue();
            picker.setValue(value);
            NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
            if (listener != null && old != value) {
                listener.onValueChange(picker, old, value);
            }
        } else if (view instanceof DatePicker) {
            String[] date = row.split("-");
            ((DatePicker) view).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        } else if (view instanceof TimePicker) {
            String[] time = row.split(":");
            ((TimePicker) view).setHour(Integer.parseInt(time[0]));
            ((TimePicker) view).setMinute(Integer.parseInt(time[1]));
        } else {
            throw new IllegalArgumentException("no picker " + pickerId);
        }
        settle();
    }

    /** The back key, to the top-most window that takes keys: a dialog or popup over the screen, else the screen. */
    public void back() {
        Activity activity = top();
        if (activity != null && !away) {
            for (View window : windowsOver(activity)) {
                if ((flags(window) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    settle();
                    return;
                }
            }
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** The phone's network switched off (as in airplane mode) or on again. */
    public void network(boolean on) throws java.io.IOException {
        Phone.network(on);
        settle();
    }

    /** Carries out one command line; returns false for an unknown command. */
    public boolean command(String line) throws Exception {
        String[] parts = line.trim().split("\\s+", 3);
        String rest = line.trim().substring(parts[0].length()).trim();
        switch (parts[0]) {
            case "tap":
                tap(rest);
                return true;
            case "press":
                String[] held = rest.split("\\s+(?=[0-9.]+$)");
                press(held[0], held.length > 1 ? Double.parseDouble(held[1]) : 1);
                return true;
            case "type":
                type(parts[1], parts.length > 2 ? parts[2] : "");
                return true;
            case "enter":
                enter(rest);
                return true;
            case "item":
                item(parts[1], Integer.parseInt(parts[2]));
                return true;
            case "swipe":
                swipe(parts[1], parts[2]);
                return true;
            case "turn":
                turn(parts[1], parts[2]);
                return true;
            case "pull":
                pull(rest);
                return true;
            case "scroll":
                scroll(rest);
                return true;
            case "back":
                back();
                return true;
            case "home":
                home();
                return true;
            case "launcher":
                launcher();
                return true;
            case "notification":
                notification(Integer.parseInt(rest));
                return true;
            case "network":
                if (!rest.matches("on|off")) {
                    return false;
                }
                network("on".equals(rest));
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
