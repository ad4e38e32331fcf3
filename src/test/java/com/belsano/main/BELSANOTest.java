/*
 * Robolectric tests that drive the SDK through BELSANO against a PlatformServer. setUp nulls the
 * BELSANO and NB singletons, removes any leftover float button, starts the server, installs
 * meta-data pointing at it, runs the application-level init and builds an Activity. Every callback
 * goes through game, which appends each code in order and keeps the latest map per code. NB.post
 * answers through the main looper, so await sleeps and idles that looper until the expected code
 * arrives. Each test then checks codes, maps, toasts, logs and views.
 */
package com.belsano.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.EditText;

import com.belsano.helper.*;
import com.belsano.server.PlatformServer;
import com.kefu.chat.KefuClient;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Each test: fresh singletons, a platform server, the SDK's meta-data and an Activity. */
@RunWith(RobolectricTestRunner.class)
public class BELSANOTest {
    /**
     * Its 600 is the amount that NB.pay sends in the order request.
     */
    private static final NBPayInfo GEM = new NBPayInfo("cp1", "g1", "gem", 600);
    private static final String MOBILE = "13800138000";
    private PlatformServer server;
    private Activity activity;
    private BELSANO sdk;
    private final List<Integer> codes = new ArrayList<>();
    private final Map<Integer, Map<String, String>> results = new HashMap<>();
    /**
     * Codes pile up in arrival order, while results holds only the latest map for each code.
     */
    private final NBResult game = (code, result) -> {
        codes.add(code);
        results.put(code, result);
    };

    @Before
    public void setUp() throws Exception {
        // Only these two singletons are reset; the other singletons keep their state between
        // tests.
        for (Class<?> c : new Class<?>[]{BELSANO.class, NB.class}) {
            Field field = c.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The float button is held statically and would otherwise survive from the previous test.
        PassportFloatView.hide();
        server = new PlatformServer();
        Bundle meta = new Bundle();
        meta.putString("BELSANO_PFID", "1001");
        meta.putString("BELSANO_SERVER_URL", server.url());
        meta.putString("BELSANO_EXTRA_TT_APPID", "tt-1");
        // An int value exercises getSetting's number-to-string conversion.
        meta.putInt("BELSANO_EXTRA_GDT_ID", 12345);
        applicationInit(meta);
        activity = Robolectric.setupActivity(Activity.class);
        sdk = BELSANO.getInstance();
    }

    //as the game's Application.onCreate does
    private static void applicationInit(Bundle meta) {
        Application app = RuntimeEnvironment.getApplication();
        // Puts the bundle into the shadow package info, so getApplicationInfo with GET_META_DATA
        // returns it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        BELSANO.getInstance().NBApplicationInit(app);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; each round runs the main-looper callbacks
        // that NB.post has queued.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out, codes " + codes, done.getAsBoolean());
    }

    private void await(int code) throws InterruptedException {
        await(() -> codes.contains(code));
    }

    private void initAndLogin() throws InterruptedException {
        sdk.init(activity, game);
        sdk.login();
        await(200);
    }

    private static String logs(String tag) {
        // Every message logged under the tag, in logging order, joined by semicolons.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining(";"));
    }

    /** The example game: init, login, role, pay, logout, exit; prints every callback. */
    public static class GameActivity extends Activity implements NBResult {
        /**
         * Set on 500, the end of the chain; exampleGame waits for it.
         */
        static boolean exited;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            BELSANO.getInstance().init(this, this);
        }

        @Override
        public void onResult(int code, Map<String, String> result) {
            // Each callback triggers the next step: 100 logs in, 200 reports a role and pays 600,
            // either pay outcome logs out, 400 exits and 500 ends the run.
            System.out.println("callback " + code + " " + result);
            BELSANO sdk = BELSANO.getInstance();
            if (code == 100) {
                sdk.login();
            } else if (code == 200) {
                sdk.submitServerAndRole(NBServerRoleSubmitTypes.CREATE_ROLE, Collections.singletonMap("serverName", "S1"));
                sdk.pay(new NBPayInfo("cp-1", "gem60", "60 gems", 600));
            } else if (code == 300 || code == 301) {
                sdk.logout();
            } else if (code == 400) {
                sdk.exit();
            } else if (code == 500) {
                exited = true;
            }
        }
    }

    //the README's example command
    @Test
    public void exampleGame() throws Exception {
        // The whole chain starts from onCreate, so only the wait is left.
        Robolectric.setupActivity(GameActivity.class);
        await(() -> GameActivity.exited);
    }

    @Test
    public void applicationInitThenInitTwice() {
        // NBApplicationInit has already fetched the OAID and started the trackers, as their logs
        // show.
        assertNotNull(PassportMiit.getInstance().getOAID());
        assertEquals("init 12345 null", logs("GDTAction"));
        assertEquals("init tt-1", logs("TouTiao"));
        sdk.init(activity, game);
        // A second init answers 100 again.
        sdk.init(activity, game);
        assertEquals("[100, 100]", codes.toString());
        assertEquals("1001", results.get(100).get("pfid"));
    }

    @Test
    public void initWithoutPfidFails() {
        // An empty bundle replaces the meta-data, so pfid reads as null and init answers 101, the
        // code NB.initBefore gives for a missing pfid.
        applicationInit(new Bundle());
        sdk.init(activity, game);
        assertEquals("[101]", codes.toString());
    }

    @Test
    public void loginHeldUntilInitThenAnswersStoredAccountThenRefusedToken() throws Exception {
        // A login before init is held and completes after init, giving 100 and then 200.
        sdk.login();
        sdk.init(activity, game);
        await(200);
        Map<String, String> first = results.get(200);
        // A repeat login answers at once from the stored account, so no await is needed and the
        // map matches the first one.
        sdk.login();
        assertEquals("[100, 200, 200]", codes.toString());
        assertEquals(first, results.get(200));
        sdk.logout();
        // Runs the callbacks queued by logout before logging in again.
        shadowOf(Looper.getMainLooper()).idle();
        sdk.login();
        //the platform login has answered, the NB login is not sent yet
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(5);
        }
        // Revoking tokens now makes the pending NB login fail with 201.
        server.revokeTokens();
        await(201);
    }

    @Test
    public void submitServerAndRoleReportsToGdt() {
        Map<String, String> role = new HashMap<>();
        role.put("serverName", "S1");
        role.put("roleName", "");
        role.put("roleLevel", "");
        // One-argument form, called first with empty name and level and then with both filled.
        sdk.submitServerAndRole(role);
        role.put("roleName", "hero");
        role.put("roleLevel", "12");
        sdk.submitServerAndRole(role);
        sdk.submitServerAndRole(NBServerRoleSubmitTypes.ROLE_LEVELUP, role);
        sdk.submitServerAndRole(NBServerRoleSubmitTypes.SELECT_SERVER, role);
        // One log entry per call after the init entry: the first call and SELECT_SERVER log
        // CREATE_ROLE S1, the second call and ROLE_LEVELUP log UPDATE_LEVEL 12.
        assertEquals("init 12345 null;CREATE_ROLE S1;UPDATE_LEVEL 12;UPDATE_LEVEL 12;CREATE_ROLE S1", logs("GDTAction"));
    }

    @Test
    public void payNeedsLoginAndFollowsOrderAndBilling() throws Exception {
        sdk.init(activity, game);
        sdk.pay(GEM);
        // Before login, pay only shows a toast and adds no code.
        assertEquals("请先登录帐号", ShadowToast.getTextOfLatestToast());
        assertEquals("[100]", codes.toString());
        sdk.login();
        await(200);
        sdk.pay(GEM);
        // paying is set synchronously and is cleared once the order answer arrives.
        assertTrue(NB.getInstance().isPaying());
        // The server has not marked the order paid, so the game gets 301 carrying cpOrderId.
        await(301);
        assertFalse(NB.getInstance().isPaying());
        assertEquals("cp1", results.get(301).get("cpOrderId"));
        server.setPaid(true);
        sdk.pay(GEM);
        // Once the server marks orders paid the same purchase answers 300.
        await(300);
        server.revokeTokens();
        // Cleared so that await(301) waits for the new answer instead of matching the earlier 301.
        codes.clear();
        sdk.pay(GEM);
        await(301);
        // With tokens revoked the order request itself fails: 301 plus the order-failure toast.
        assertEquals("订单创建失败，请稍候再试.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutSwitchAccountAndExit() throws Exception {
        initAndLogin();
        Map<String, String> account = results.get(200);
        sdk.logout();
        // Logout answers 400 with the same account map that login gave.
        assertEquals(account, results.get(400));
        sdk.pay(GEM);
        // After logout pay is refused again with the login toast.
        assertEquals("请先登录帐号", ShadowToast.getTextOfLatestToast());
        codes.clear();
        sdk.switchAccount();
        await(200);
        // switchAccount logs in anew and gets a different pfToken.
        assertNotEquals(account.get("pfToken"), results.get(200).get("pfToken"));
        sdk.exit();
        // exit answers 500, and isExitGame stays false afterwards.
        assertEquals("[400, 200, 500]", codes.toString());
        assertFalse(sdk.isExitGame());
    }

    @Test
    public void lifecycleReachesNb() throws Exception {
        initAndLogin();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // After login the float button is the content view's only child.
        assertEquals(1, content.getChildCount());
        // finish removes the button; onResume shows it again because the session is still logged
        // in, and also asks for READ_PHONE_STATE.
        sdk.finish();
        assertEquals(0, content.getChildCount());
        sdk.onResume();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Tapping the float button opens the left popup, and onPause closes it.
        content.getChildAt(0).performClick();
        assertTrue(NB.getInstance().getLeftPopupWindows().isShowing());
        sdk.onPause();
        assertFalse(NB.getInstance().getLeftPopupWindows().isShowing());
        sdk.logout();
        // Logout hides the button for good.
        assertEquals(0, content.getChildCount());
    }

    //kefu
    @Test
    public void kefuFollowsTheAccountAndItsMessages() throws Exception {
        initAndLogin();
        shadowOf(activity).clearNextStartedActivities();
        // A plain or null intent starts nothing; only the kefu message intent opens the service,
        // for the logged-in pfUid.
        sdk.onNewIntent(new Intent());
        sdk.onNewIntent(null);
        sdk.onNewIntent(KefuClient.receiveMessage("hi"));
        assertEquals(results.get(200).get("pfUid"), shadowOf(activity).getNextStartedActivity().getStringExtra("user"));
        // Exactly one activity was started by the three intents.
        assertNull(shadowOf(activity).getNextStartedActivity());
        KefuClient.receiveMessage("hi");
        LeftPopupWindows popup = NB.getInstance().getLeftPopupWindows();
        // A new message lights both red dots, and tapping the popup clears both.
        assertEquals(View.VISIBLE, PassportFloatView.sRedDot.getVisibility());
        assertEquals(View.VISIBLE, popup.mKefuRed.getVisibility());
        popup.getContentView().performClick();
        assertEquals(View.GONE, PassportFloatView.sRedDot.getVisibility());
        assertEquals(View.GONE, popup.mKefuRed.getVisibility());
        // After onDestory the popup still opens the service, now with no pending messages.
        sdk.onDestory();
        popup.getContentView().performClick();
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("messages").size());
        sdk.logout();
        // After logout an incoming message yields null.
        assertNull(KefuClient.receiveMessage("hi"));
    }

    //share and phone
    @Test
    public void shareGoesToInstalledChannelWithId() {
        sdk.init(activity, game);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Only WeChat is installed, so only types 0 and 1 find their app.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        sdk.shareInit("http://img/default.png");
        sdk.setNBShare("wx1", "", "", "", "wb1");
        // Empty imgUrl falls back to the shareInit URL, and the path becomes EXTRA_STREAM.
        sdk.share(0, "/sdcard/a.png", "", "T", "S", "http://t");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("S http://t http://img/default.png", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File("/sdcard/a.png")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Type 1 targets the installed package but its id is empty, and type 4's app is missing,
        // so both answer 601.
        sdk.share(1, "", "", "T", "S", "http://t");
        sdk.share(4, "", "", "T", "S", "http://t");
        assertEquals("[100, 600, 601, 601]", codes.toString());
    }

    @Test
    public void bindPhoneByDialogThenStraightFromBelsano() throws Exception {
        sdk.init(activity, game);
        // Before login bindPhone adds no code, as the final list shows.
        sdk.bindPhone();
        sdk.login();
        await(200);
        sdk.bindPhone();
        // The account is not bound yet, so the check answers 705 and the form opens.
        await(705);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Get-code with an empty mobile fails with 701.
        form.getChildAt(2).performClick();
        await(701);
        ((EditText) form.getChildAt(0)).setText(MOBILE);
        form.getChildAt(2).performClick();
        // With the mobile typed in, the server sends a code and answers 700.
        await(700);
        ((EditText) form.getChildAt(1)).setText(server.sentCode(MOBILE));
        // Binding with the code the server sent answers 702 and closes the dialog.
        form.getChildAt(3).performClick();
        await(702);
        assertFalse(dialog.isShowing());
        sdk.bindPhone();
        await(704);
        assertEquals(MOBILE, results.get(704).get("mobile"));
        // A bound account answers 704 with its mobile, and no new dialog opens.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("[100, 200, 705, 701, 700, 702, 704]", codes.toString());
        //straight from BELSANO, with a wrong code
        String uid = results.get(200).get("pfUid");
        codes.clear();
        sdk.getAuthCode(MOBILE, uid);
        await(700);
        // Calling BELSANO directly with a wrong code gives 703, while the check still reports the
        // account as bound.
        sdk.bindMobile(MOBILE, uid, "x");
        await(703);
        sdk.bindMobileCheck(uid, results.get(200).get("pfToken"));
        await(704);
    }
}
