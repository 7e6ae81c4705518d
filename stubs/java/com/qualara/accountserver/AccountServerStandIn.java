/*
 * Stand-in for the SDK's account server, which is not part of this project. It answers the SDK's
 * commands on 127.0.0.1 over the SDK's own protocol (BaseTask): the client writes the TripleDES of
 * {"cmd":...,"data":{...}} with no line end and keeps its output open; the answer is the TripleDES of
 * {"status":...,"message":...,"resultdata":...} followed by a line end. Accounts live in memory;
 * payments never succeed (they answer unpaid), and each attempt is kept in the account's history.
 */
package com.qualara.accountserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.TripleDES;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AccountServerStandIn {

    /** Same key as BaseTask. */
    private static final String TRIPLE_DES_KEY = "YOUR_TRIPLE_DES_KEY";

    private static class Account {
        String userId;
        String userName;
        String md5Pass;
        String email;
        boolean temp;
        String deviceId;
        /** Payment attempts as GETTRANS rows, newest first. */
        final JsonArray history = new JsonArray();
    }

    private final String mAppId;
    private final String mAppSecret;
    private ServerSocket mServerSocket;

    private int mNextUserId = 1000;
    private final Map<String, Account> mAccountsById = new HashMap<>();
    private final Map<String, Account> mAccountsByName = new HashMap<>();
    private final Map<String, Account> mAccountsByDevice = new HashMap<>();
    private final Map<String, Account> mAccountsByToken = new HashMap<>();
    private final Set<String> mGiftCodes = new HashSet<>();
    private final JsonArray mNews = new JsonArray();
    private final JsonArray mOtherGames = new JsonArray();
    private String mAvatar = "";
    private JsonObject mPaymentConfig = paymentConfig(null, null, null, null);
    private final Map<String, String> mLastRequests = new HashMap<>();

    public AccountServerStandIn(String appId, String appSecret) {
        mAppId = appId;
        mAppSecret = appSecret;
    }

    /** Binds 127.0.0.1 (port 0 = any free port) and accepts on a daemon thread; returns the port. */
    public int start(int port) throws IOException {
        mServerSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mServerSocket.isClosed()) {
                    try {
                        final Socket socket = mServerSocket.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "account-server-connection");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "account-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return mServerSocket.getLocalPort();
    }

    public void stop() {
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- configuration for the caller ----

    /** A gift code ACTIVEGC accepts once. */
    public synchronized void addGiftCode(String code) {
        mGiftCodes.add(code);
    }

    /** A news entry of GETPROFILE. */
    public synchronized void addNews(String title, String url) {
        JsonObject news = new JsonObject();
        news.addProperty("title", title);
        news.addProperty("url", url);
        mNews.add(news);
    }

    /** An "other game" entry of GETPROFILE. */
    public synchronized void addOtherGame(String appIcon, String androidUrl) {
        JsonObject game = new JsonObject();
        game.addProperty("appicon", appIcon);
        game.addProperty("androidurl", androidUrl);
        mOtherGames.add(game);
    }

    /** The avatar URL GETPROFILE answers (default empty). */
    public synchronized void setAvatar(String url) {
        mAvatar = url;
    }

    /**
     * The GETPAYMENTCONFIG answer. cards and products are {code, name} rows; the card tab shows with
     * at least one card, the Mcoin tab with a balance (null hides it), the in-app tab with at least
     * one product and a billing key.
     */
    public synchronized void setPaymentConfig(String[][] cards, Integer mcoinBalance, String[][] products,
                                              String billingKey) {
        mPaymentConfig = paymentConfig(cards, mcoinBalance, products, billingKey);
    }

    /** The data JSON of the last request with this command, or null if none came. */
    public synchronized String lastRequest(String cmd) {
        return mLastRequests.get(cmd);
    }

    // ---- connection ----

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(20000);
            JsonObject response;
            JsonObject request = null;
            try {
                request = readRequest(socket.getInputStream());
            } catch (SocketTimeoutException e) {
                // answered as a bad request below
            }
            response = request == null ? failure("Bad request") : handle(request);
            OutputStream os = socket.getOutputStream();
            os.write((TripleDES.encrypt(response.toString(), TRIPLE_DES_KEY) + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            os.flush();
        } catch (Exception e) {
            // the client is gone or the answer cannot be made: nothing more to do
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Reads until the bytes decrypt to one JSON object (the client sends no line end); null at EOF. */
    private static JsonObject readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            received.write(buffer, 0, count);
            JsonObject request = parse(received.toString("UTF-8").trim());
            if (request != null) {
                return request;
            }
        }
        return null;
    }

    private static JsonObject parse(String encrypted) {
        try {
            JsonElement json = JsonParser.parseString(TripleDES.decrypt(encrypted, TRIPLE_DES_KEY));
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (Exception e) {
            return null; // incomplete so far
        }
    }

    // ---- commands ----

    private synchronized JsonObject handle(JsonObject request) {
        String cmd = request.has("cmd") && request.get("cmd").isJsonPrimitive()
                ? request.get("cmd").getAsString() : "";
        JsonObject data = request.has("data") && request.get("data").isJsonObject()
                ? request.getAsJsonObject("data") : new JsonObject();
        mLastRequests.put(cmd, data.toString());

        if (!mAppId.equals(field(data, "appid")) || !mAppSecret.equals(field(data, "appSecret"))) {
            return failure("Invalid app");
        }
        switch (cmd) {
            case "REG":
                return register(data);
            case "LOGIN": {
                Account account = mAccountsByName.get(field(data, "username"));
                if (account == null || account.md5Pass == null
                        || !account.md5Pass.equals(field(data, "md5pass"))) {
                    return failure("Wrong user name or password");
                }
                return session(account, newToken(account), "Login successful");
            }
            case "FASTLOGIN":
                return fastLogin(field(data, "deviceid"));
            case "AUTOLOGIN": {
                Account account = sessionAccount(data);
                String userName = field(data, "username");
                if (account == null || (!userName.isEmpty() && !userName.equals(account.userName))) {
                    return failure("Session expired, please log in again");
                }
                return session(account, field(data, "token"), "Login successful");
            }
            case "LOGOUT":
                if (sessionAccount(data) == null) {
                    return failure("Invalid session");
                }
                mAccountsByToken.remove(field(data, "token"));
                return success("Logged out", null);
            case "CHANGEPASS":
                return changePassword(data);
            case "MERGEACCOUNT":
                return mergeAccount(data);
            case "FORGOTPASSEMAIL": {
                Account account = mAccountsByName.get(field(data, "username"));
                if (account == null) {
                    return failure("User name not found");
                }
                if (account.email == null || account.email.isEmpty()) {
                    return failure("No email for this account");
                }
                return success("A new password was sent to the email of " + account.userName, null);
            }
            case "GETPROFILE": {
                Account account = sessionAccount(data);
                if (account == null) {
                    return failure("Invalid session");
                }
                JsonObject profile = new JsonObject();
                profile.addProperty("username", account.userName);
                profile.addProperty("avatar", mAvatar);
                profile.add("news", mNews.deepCopy());
                profile.add("othergames", mOtherGames.deepCopy());
                return success("", profile);
            }
            case "GETTRANS": {
                Account account = sessionAccount(data);
                if (account == null) {
                    return failure("Invalid session");
                }
                JsonObject transactions = new JsonObject();
                transactions.add("transactionlist", account.history.deepCopy());
                return success("", transactions);
            }
            case "GETPAYMENTCONFIG":
                if (sessionAccount(data) == null) {
                    return failure("Invalid session");
                }
                return success("", mPaymentConfig.deepCopy());
            case "ACTIVEGC":
                if (!mAccountsById.containsKey(field(data, "userid"))) {
                    return failure("Invalid session");
                }
                if (!mGiftCodes.remove(field(data, "giftcode"))) {
                    return failure("Invalid or used gift code");
                }
                return success("Gift code activated", new JsonObject());
            case "SELECTSERVER":
                if (sessionAccount(data) == null) {
                    return failure("Invalid session");
                }
                if (field(data, "serverid").isEmpty()) {
                    return failure("Invalid server");
                }
                return success("Server selected", new JsonObject());
            case "ACTIVEDEVICE":
                if (field(data, "deviceid").isEmpty()) {
                    return failure("Invalid device");
                }
                return success("Device activated", null);
            case "DEVICETOKEN":
                if (field(data, "devicetoken").isEmpty()) {
                    return failure("Invalid device token");
                }
                return success("Device token registered", null);
            case "GETMOBILECODE":
                if (sessionAccount(data) == null) {
                    return failure("Invalid session");
                }
                return success("Mobile code sent", null);
            case "PAYCARD": {
                Account account = sessionAccount(data);
                if (account == null) {
                    return failure("Invalid session");
                }
                boolean invalid = field(data, "cardcode").isEmpty() || field(data, "cardserial").isEmpty();
                return record(account, field(data, "cardtype"), "",
                        failure(invalid ? "Invalid card" : "Payment not completed"));
            }
            case "PAYMCOIN": {
                Account account = mAccountsById.get(field(data, "userid"));
                if (account == null) {
                    return failure("Invalid session");
                }
                return record(account, "Mcoin", field(data, "mcoincharge"), payMcoin(data));
            }
            case "ANDROIDIAP": {
                Account account = mAccountsById.get(field(data, "userid"));
                if (account == null) {
                    return failure("Invalid session");
                }
                return record(account, "Google Play", "", failure("Payment not completed"));
            }
            default:
                return failure("Unknown command");
        }
    }

    private JsonObject register(JsonObject data) {
        String userName = field(data, "username");
        String rawPass = field(data, "rawpass");
        JsonObject refused = checkNewCredentials(userName, rawPass);
        if (refused != null) {
            return refused;
        }
        Account account = new Account();
        account.userId = String.valueOf(mNextUserId++);
        account.userName = userName;
        account.md5Pass = CommonUtils.md5(rawPass);
        account.email = field(data, "email");
        mAccountsById.put(account.userId, account);
        mAccountsByName.put(userName, account);
        return session(account, newToken(account), "Register successful");
    }

    /** The failure for a new account name and password (REG, MERGEACCOUNT), or null when both are acceptable. */
    private JsonObject checkNewCredentials(String userName, String rawPass) {
        if (userName.isEmpty() || rawPass.isEmpty()) {
            return failure("Please input user name and password");
        }
        if (mAccountsByName.containsKey(userName)) {
            return failure("User name already exists");
        }
        return null;
    }

    private JsonObject fastLogin(String deviceId) {
        if (deviceId.isEmpty()) {
            return failure("Invalid device");
        }
        Account account = mAccountsByDevice.get(deviceId);
        if (account == null) {
            account = new Account();
            account.userId = String.valueOf(mNextUserId++);
            account.userName = "guest" + account.userId;
            account.temp = true;
            account.deviceId = deviceId;
            mAccountsById.put(account.userId, account);
            mAccountsByName.put(account.userName, account);
            mAccountsByDevice.put(deviceId, account);
        }
        return session(account, newToken(account), "Login successful");
    }

    private JsonObject changePassword(JsonObject data) {
        Account account = sessionAccount(data);
        if (account == null) {
            return failure("Invalid session");
        }
        if (account.md5Pass == null || !account.md5Pass.equals(field(data, "currentmd5pass"))) {
            return failure("Wrong current password");
        }
        String newRawPass = field(data, "newrawpass");
        if (newRawPass.isEmpty()) {
            return failure("Please input the new password");
        }
        account.md5Pass = CommonUtils.md5(newRawPass);
        return success("Password changed", null);
    }

    private JsonObject mergeAccount(JsonObject data) {
        Account account = sessionAccount(data);
        if (account == null) {
            return failure("Invalid session");
        }
        if (!account.temp) {
            return failure("Only a temporary account can be upgraded");
        }
        String userName = field(data, "username");
        String rawPass = field(data, "rawpass");
        JsonObject refused = checkNewCredentials(userName, rawPass);
        if (refused != null) {
            return refused;
        }
        mAccountsByName.remove(account.userName);
        mAccountsByDevice.remove(account.deviceId);
        account.userName = userName;
        account.md5Pass = CommonUtils.md5(rawPass);
        account.email = field(data, "email");
        account.temp = false;
        account.deviceId = null;
        mAccountsByName.put(userName, account);
        return session(account, field(data, "token"), "Account upgraded");
    }

    private JsonObject payMcoin(JsonObject data) {
        int charge;
        try {
            charge = Integer.parseInt(field(data, "mcoincharge"));
        } catch (NumberFormatException e) {
            charge = 0;
        }
        if (charge <= 0) {
            return failure("Invalid Mcoin amount");
        }
        JsonObject mcoin = mPaymentConfig.getAsJsonObject("Mcoin");
        if (!mcoin.get("show").getAsBoolean()) {
            return failure("Mcoin payment is not available");
        }
        if (charge > mcoin.get("mcoin_balance").getAsInt()) {
            return failure("Not enough Mcoin");
        }
        return failure("Payment not completed");
    }

    // ---- helpers ----

    /** Adds a payment attempt to the front of the account's history; returns its answer. */
    private static JsonObject record(Account account, String vendor, String amount, JsonObject answer) {
        JsonObject row = new JsonObject();
        row.addProperty("transactiontime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        row.addProperty("vendor", vendor);
        row.addProperty("moneyamount", amount);
        row.addProperty("status", answer.get("message").getAsString());
        account.history.asList().add(0, row);
        return answer;
    }

    /** The account whose userid and live token the request carries, or null. */
    private Account sessionAccount(JsonObject data) {
        Account account = mAccountsByToken.get(field(data, "token"));
        return account != null && account.userId.equals(field(data, "userid")) ? account : null;
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mAccountsByToken.put(token, account);
        return token;
    }

    private static JsonObject session(Account account, String token, String message) {
        JsonObject session = new JsonObject();
        session.addProperty("userid", account.userId);
        session.addProperty("username", account.userName);
        session.addProperty("token", token);
        session.addProperty("logintime", String.valueOf(System.currentTimeMillis() / 1000));
        session.addProperty("isactiveemail", false);
        session.addProperty("isactivemobile", false);
        session.addProperty("istempaccount", account.temp);
        return success(message, session);
    }

    private static JsonObject paymentConfig(String[][] cards, Integer mcoinBalance, String[][] products,
                                            String billingKey) {
        JsonObject card = new JsonObject();
        card.addProperty("show", cards != null && cards.length > 0);
        card.add("cardList", codeNameList(cards));

        JsonObject mcoin = new JsonObject();
        mcoin.addProperty("show", mcoinBalance != null);
        mcoin.addProperty("mcoin_balance", mcoinBalance != null ? mcoinBalance : 0);

        JsonObject iap = new JsonObject();
        iap.addProperty("show", products != null && products.length > 0
                && billingKey != null && !billingKey.isEmpty());
        iap.add("productList", codeNameList(products));
        iap.addProperty("billing_key", billingKey);

        JsonObject config = new JsonObject();
        config.add("card", card);
        config.add("Mcoin", mcoin);
        config.add("IAP", iap);
        return config;
    }

    private static JsonArray codeNameList(String[][] rows) {
        JsonArray list = new JsonArray();
        if (rows != null) {
            for (String[] row : rows) {
                JsonObject item = new JsonObject();
                item.addProperty("code", row[0]);
                item.addProperty("name", row[1]);
                list.add(item);
            }
        }
        return list;
    }

    /** A request field as a string, "" when absent. */
    private static String field(JsonObject data, String name) {
        JsonElement value = data.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private static JsonObject success(String message, JsonObject data) {
        JsonObject response = new JsonObject();
        response.addProperty("status", "1");
        response.addProperty("message", message);
        if (data != null) {
            response.add("resultdata", data);
        }
        return response;
    }

    private static JsonObject failure(String message) {
        JsonObject response = new JsonObject();
        response.addProperty("status", "-1");
        response.addProperty("message", message);
        return response;
    }
}
