/*
 * Exercises the data layer end to end under Robolectric: REST calls through the API singletons
 * against the server that Device.startServer returns, the SQLite conversation store, the industry
 * cache, and CommonUtils.compareTimes. Each network test starts that server itself. The upload and
 * post tests get a logged-in uuid and token from Accounts.newAccount, and each request carries
 * these in a RequestInfo next to its body. The SMS test reads the code the server issued through
 * lastSmsCode, so its logins depend on postSMSCode having run first. The only state the tests
 * share is the application context field.
 */
package com.hyphenate.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.start.Accounts;
import com.example.start.Device;
import com.hyphenate.common.api.CommunityApiImpl;
import com.hyphenate.common.api.LoginApiImpl;
import com.hyphenate.common.api.UploadFileApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.holder.IndustryDataHolder;
import com.hyphenate.common.data.sqlite.EpinSQLiteHelper;
import com.hyphenate.common.data.sqlite.SQLiteConversationHelper;
import com.hyphenate.common.model.GenericType;
import com.hyphenate.common.model.Image;
import com.hyphenate.common.model.LoginResponse;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.model.StatusRequest;
import com.hyphenate.common.model.community.Post;
import com.hyphenate.common.model.SMSRequest;
import com.hyphenate.common.utils.CommonUtils;
import com.hyphenate.easeui.model.chat.chat.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import java.util.List;

/** The data layer's rules: the REST client against the server stand-in, SQLite, caches, dates. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Robolectric's application, passed to the APIs, SQLite helpers and caches that need a
     * Context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the JSON body by string concatenation, so mobile and code must not contain quotes or
     * backslashes. The server's envelope comes back as it is, so callers check getCode themselves.
     */
    private static ResponseBody<LoginResponse> login(String mobile, String code) {
        RequestInfo<String> info = new RequestInfo<>();
        info.setRequestBody("{\"mobile\": \"" + mobile + "\",\"verifyCode\":\"" + code + "\"}");
        return LoginApiImpl.getInstance().postSMSCodeLogin(info);
    }

    @Test
    public void smsLoginGivesAnAccountWhoseTokenIsChecked() {
        server.StubServer server = Device.startServer();
        String mobile = "13800000011";
        RequestInfo<SMSRequest> info = new RequestInfo<>();
        SMSRequest sms = new SMSRequest();
        sms.setMobile(mobile);
        sms.setTimestamp(System.currentTimeMillis());
        // The signature is the MD5 of SMSRequest.CLIENT followed by the same timestamp, so the
        // timestamp has to be set before the signature is computed.
        sms.setSignature(CommonUtils.md5(SMSRequest.CLIENT + sms.getTimestamp()));
        info.setRequestBody(sms);
        assertEquals(200, LoginApiImpl.getInstance().postSMSCode(info, context).getCode());

        // Picks a code that surely differs from the issued one: if the server sent 0000 it tries
        // 1111, otherwise 0000. A wrong code is therefore tested every run and must not give 200.
        assertFalse(login(mobile, "0000".equals(server.lastSmsCode(mobile)) ? "1111" : "0000").getCode() == 200);
        // The code is read again after the failed attempt, so the test expects the issued code to
        // stay valid after one wrong try.
        ResponseBody<LoginResponse> ok = login(mobile, server.lastSmsCode(mobile));
        assertEquals(200, ok.getCode());
        String uuid = ok.getData().getUuid();
        assertNotNull(ok.getData().getToken());

        // The same uuid gives 200 with its own token and 401 with any other, so getUser checks the
        // token against that user.
        assertEquals(200, UserApiImpl.getInstance().getUser(uuid, ok.getData().getToken(), true).getCode());
        assertEquals(401, UserApiImpl.getInstance().getUser(uuid, "wrong-token", true).getCode());
    }

    @Test
    public void anUploadedImageIsServedBackFromItsUrl() throws Exception {
        server.StubServer server = Device.startServer();
        LoginResponse me = Accounts.newAccount(context, server, "13800000012");
        // Seven bytes that begin with the PNG signature byte and "PNG"; the download check below
        // compares all seven.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        RequestInfo<okhttp3.RequestBody> info = new RequestInfo<>();
        info.setUuid(me.getUuid());
        info.setToken(me.getToken());
        info.setRequestBody(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "a.png", okhttp3.RequestBody.create(MediaType.parse("image/*"), bytes)).build());
        ResponseBody<Image> uploaded = UploadFileApiImpl.getInstance().uploadImage(info);
        assertEquals(200, uploaded.getCode());
        assertTrue(uploaded.getData().getUrl().startsWith("http://apitest.example/"));
        // Fetches the returned URL with a fresh OkHttpClient, outside the API layer;
        // try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(uploaded.getData().getUrl()).build()).execute()) {
            assertArrayEquals(bytes, response.body().bytes());
        }
        // With an empty token the upload yields null rather than an error envelope, and the next
        // assertion relies on that.
        info.setToken("");
        assertNull(UploadFileApiImpl.getInstance().uploadImage(info));
    }

    @Test
    public void aPostIsPublishedReadAndPraised() {
        server.StubServer server = Device.startServer();
        LoginResponse me = Accounts.newAccount(context, server, "13800000013");
        RequestInfo<Post> info = new RequestInfo<>();
        info.setUuid(me.getUuid());
        info.setToken(me.getToken());
        Post post = new Post();
        post.content = "第一篇帖子";
        info.setRequestBody(post);
        // The id returned by creation is the only link to the post. getPostById then reads it back
        // with just the token and no uuid.
        ResponseBody<ResponseId> created = CommunityApiImpl.INSTANCE.postPost(info);
        assertEquals(200, created.getCode());
        int id = created.getData().getId();
        assertEquals("第一篇帖子", CommunityApiImpl.INSTANCE.getPostById(id, me.getToken()).getData().content);

        RequestInfo<StatusRequest> praise = new RequestInfo<>();
        praise.setUuid(me.getUuid());
        praise.setToken(me.getToken());
        StatusRequest status = new StatusRequest();
        // Status 1 asks for a praise. Afterwards the post reports one praise, and isPraise is 1
        // for this reader.
        status.setStatus(1);
        praise.setRequestBody(status);
        assertEquals(200, CommunityApiImpl.INSTANCE.postPraise(id, praise).getCode());
        Post read = CommunityApiImpl.INSTANCE.getPostById(id, me.getToken()).getData();
        assertEquals(1, read.getPraiseCount());
        assertEquals(1, read.isPraise);
    }

    @Test
    public void conversationsAreKeptPerUserAndReplacedById() {
        // The helper is taken only after init has run with this context.
        EpinSQLiteHelper.init(context);
        SQLiteConversationHelper helper = SQLiteConversationHelper.getInstance();
        Conversation a = new Conversation();
        a.setId("r1");
        Conversation b = new Conversation();
        b.setId("r2");
        // Rows are scoped by the uuid argument: two conversations stored for "me" give a count of
        // 2 there.
        helper.batchInsertOrReplace(Arrays.asList(a, b), "me");
        assertEquals(2, helper.queryConversations("me").size());

        // Storing r1 again under "other" moves it: the count for "me" drops from 2 to 1. The id
        // alone is the key, and the last owner wins.
        helper.insertOrReplace(a, "other");
        assertEquals(1, helper.queryConversations("me").size());
        assertEquals("r1", helper.queryConversations("other").get(0).getId());
        // deleteByUuid clears that owner's rows, and a later query gives an empty list rather than
        // null.
        helper.deleteByUuid("other");
        assertTrue(helper.queryConversations("other").isEmpty());
    }

    @Test
    public void industriesAreFetchedOnceThenReadFromDisk() {
        Device.startServer();
        IndustryDataHolder holder = new IndustryDataHolder();
        // Before any fetch the disk cache holds nothing and answers null.
        assertNull(holder.getDataFromDisk(context));
        List<GenericType> fetched = holder.getData(context);
        assertFalse(fetched.isEmpty());
        // Dropping the in-memory copy forces the next read to come from disk. Its size must match
        // the fetched list, so getData has written the list through to disk.
        holder.clearDataInMemory();
        assertEquals(fetched.size(), holder.getDataFromDisk(context).size());
    }

    @Test
    public void compareTimesOrdersMonthsAndSentinels() {
        // Months are "year.month" strings, and the results are exactly -1, 0 or 1. For example,
        // "2020.01" against "2019.12" gives 1 across the year boundary.
        assertEquals(0, CommonUtils.compareTimes("2019.05", "2019.05"));
        assertEquals(-1, CommonUtils.compareTimes("2019.05", "2019.06"));
        assertEquals(1, CommonUtils.compareTimes("2020.01", "2019.12"));
        // _NOW compares above a real month and BEFORE_1990 below "1991.01", so these markers sort
        // at the two ends.
        assertEquals(1, CommonUtils.compareTimes(CommonUtils._NOW, "2019.12"));
        assertEquals(-1, CommonUtils.compareTimes(CommonUtils.BEFORE_1990, "1991.01"));
    }
}
