/*
 * Stand-in for tomato-user-service, for tests and the example: a JDK HttpServer on 127.0.0.1:8081
 * answering the four GETs of AuthUserServiceFeign from the users of a JSON file (users.json).
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class UserServiceStub {

    public static void main(String[] args) throws Exception {
        JSONArray users = JSON.parseArray(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        // path -> the query parameter it takes and the user field that parameter is matched on
        Map<String, String[]> calls = new HashMap<>();
        calls.put("/user/getUserByUnionId", new String[]{"unionId", "wxUnionId"});
        calls.put("/user/getUserByUserId", new String[]{"userId", "userId"});
        calls.put("/user/getUserByMobile", new String[]{"mobile", "mobile"});
        calls.put("/user/getUserByInviteCode", new String[]{"inviteCode", "inviteCode"});
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
        server.createContext("/user/", exchange -> {
            String[] call = calls.get(exchange.getRequestURI().getPath());
            String value = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (call != null && kv.length == 2 && kv[0].equals(call[0])) {
                    value = URLDecoder.decode(kv[1], "UTF-8");
                }
            }
            JSONObject result = new JSONObject();
            result.put("status", 500);
            result.put("msg", "用户信息不存在");
            for (int i = 0; value != null && i < users.size(); i++) {
                if (value.equals(users.getJSONObject(i).getString(call[1]))) {
                    result.put("status", 200);
                    result.put("msg", "OK");
                    result.put("data", users.getJSONObject(i));
                    break;
                }
            }
            byte[] body = result.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}
