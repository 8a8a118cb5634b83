/*
 * Answers each request by splitting its path on slashes. Image, audio, upload and update-package
 * files are served without a token, while each /epg/ call first resolves usertoken (or userToken)
 * to an account and returns code 202 when none matches. The JSON answers are built from the shared
 * Catalog and the StoryServer's accounts, orders, uploads and token maps. Several calls change
 * that state: terminal raises play counts when isLookAt is 1, unifiedOrder adds an unpaid order,
 * updateCustomer and upload store data, and offline drops the token. Lists are cut by the shared
 * start/total paging. Update packages are built once per package name and cached, so the length
 * and checksum in the XML match the bytes downloaded.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The EPG content server (api.md section 4, E1-E23) and the files it points to: audio, images,
 * detail/manuscript/share pages, uploads and the update check (O1, O2), also answered for the common
 * library's update sample (UpdateSampleActivity) at the address it names. Runs under the server's
 * lock; every answer is computed from the catalog, the request and the caller's account.
 */
final class Epg {

    private static final String PACKAGE = "com.mimelor.listenxiaoyustory";
    /** The package the common library's update sample asks about. */
    private static final String SAMPLE = "com.children.bookchildrensapp";

    private final StoryServer s;
    private final Catalog c;
    /** The update packages by package name, each made once so that its length and checksum stay the same. */
    private final Map<String, byte[]> apks = new HashMap<String, byte[]>();

    Epg(StoryServer server) {
        s = server;
        c = server.catalog;
    }

    Http.Resp handle(Http.Req req) {
        String[] parts = req.path.split("/");
        if (parts.length == 4 && parts[1].equals("img") && parts[3].endsWith(".png")) {
            return imageFile(parts[2], number(parts[3]));
        } else if (parts.length == 3 && parts[1].equals("media") && parts[2].endsWith(".mp3")) {
            return audioFile(number(parts[2]), req.range);
        } else if (parts.length == 3 && parts[1].equals("upload")) {
            int n = number(parts[2]);
            return n < 0 || n >= s.uploads.size() ? Http.notFound()
                    : Http.bytes(parts[2].endsWith(".png") ? "image/png" : "image/jpeg", s.uploads.get(n), req.range);
        } else if (parts.length == 3 && parts[1].equals("upgrade")) {
            String pkg = parts[2].equals(apkName(SAMPLE)) ? SAMPLE : PACKAGE;
            return parts[2].equals("check") ? upgrade(PACKAGE) : parts[2].equals(apkName(pkg))
                    ? Http.bytes("application/vnd.android.package-archive", apk(pkg), req.range) : Http.notFound();
        } else if (req.path.equals("/bookUpdate/3QBookUpdate.xml")) {
            return upgrade(SAMPLE);
        } else if (parts.length == 3 && parts[1].equals("page")) {
            return page(parts[2], req);
        } else if (parts.length != 3 || !parts[1].equals("epg")) {
            return Http.notFound();
        }
        String token = req.get("usertoken") != null ? req.get("usertoken") : req.get("userToken");
        StoryServer.Account a = s.account(token);
        if (a == null) {
            return Http.json(Http.obj("returnCode", "202", "result", 0, "description", "token已过期，请重新登录"));
        }
        switch (parts[2]) {
            case "index":
                return index();
            case "categories":
                return categories(req);
            case "programs":
                return programs(req, a);
            case "customer":
                return Http.json(customer(a));
            case "customerCategory":
                return customerCategory(a);
            case "detail":
                return detail(req, a);
            case "programCategories":
                return programCategories(req);
            case "terminal":
                return terminal(req, a);
            case "search":
                return search(req, a);
            case "hotwords":
                int start = Math.max(0, req.getInt("start", 0));
                int end = Math.min(c.hotWords.size(), req.getInt("end", c.hotWords.size()));
                return Http.json(Http.obj("returnCode", "0",
                        "keywordList", start < end ? c.hotWords.subList(start, end) : Collections.emptyList()));
            case "share":
                return Http.json(Http.obj("returnCode", "0", "resultObj", s.url("/page/share?pid=" + req.getInt("pid", 0)
                        + "&programtype=" + req.getInt("programtype", 0) + "&bgStyle=" + req.getInt("bgStyle", 1))));
            case "unifiedOrder":
                return unifiedOrder(req, a);
            case "payOrders":
                return payOrders(req, a);
            case "orderStatus":
                StoryServer.Order order = s.orders.get(req.get("orderNum"));
                if (order == null || order.account != a) {
                    return Http.json(Http.obj("returnCode", "1", "result", 0, "description", "订单不存在"));
                }
                return Http.json(Http.obj("returnCode", "0", "result", 1, "orderNum", order.number,
                        "state", order.paid ? 1 : 0, "description", order.paid ? "已支付" : "未支付"));
            case "orders":
                return orders(req, a);
            case "updateCustomer":
                return Http.json(updateProfile(s, a, req));
            case "upload":
                Http.Part file = req.files.get("file");
                return Http.json(file == null ? Http.obj("result", 0, "description", "没有文件")
                        : Http.obj("result", 1, "description", "上传成功", "resultObj", s.store(file)));
            case "feedback":
                Map<String, String> feedback = fields(req, a, "description", "contact", "appName", "pictureJson");
                s.feedbacks.add(feedback);
                return Http.json(Http.obj("result", 1, "description", "感谢您的反馈"));
            case "offline":
                s.tokens.remove(token);
                s.tokenExpiry.remove(token);
                return Http.json(Http.obj("returnCode", "0", "description", "已退出登录"));
            case "complaint":
                Map<String, String> report = new LinkedHashMap<String, String>(req.query);
                report.putAll(req.form);
                report.remove("usertoken");
                report.put("userid", a.userid);
                s.reports.add(report);
                return Http.json(Http.obj("returnCode", "0", "result", 1, "description", "举报成功"));
            default:
                return Http.notFound();
        }
    }

    /** E1: the function root category and the URLs of every other service. */
    private Http.Resp index() {
        return Http.json(Http.obj("returnCode", "0", "category", Collections.singletonList(category(c.root)),
                "recommendTV", Collections.emptyList(),
                "queryCustomerInfoUrl", s.url("/epg/customer"), "searchUrl", s.url("/epg/search"),
                "getHotWordsUrl", s.url("/epg/hotwords"), "sharePageUrl", s.url("/epg/share"),
                "unifiedOrderUrl", s.url("/epg/unifiedOrder"), "payOrdersUrl", s.url("/epg/payOrders"),
                "getOrderStatusUrl", s.url("/epg/orderStatus"), "getOrdersUrl", s.url("/epg/orders"),
                "uploadFileUrl", s.url("/epg/upload"), "getCustomerCategoryUrl", s.url("/epg/customerCategory"),
                "complaintUrl", s.url("/epg/complaint")));
    }

    /** E2, E5, E8: the sub-categories of a category, paged when start/total are sent. */
    private Http.Resp categories(Http.Req req) {
        Catalog.Category parent = c.categories.get(req.getInt("id", -1));
        if (parent == null) {
            return Http.json(Http.obj("returnCode", "1", "description", "栏目不存在"));
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Catalog.Category child : page(parent.children, req)) {
            list.add(category(child));
        }
        return Http.json(Http.obj("returnCode", "0", "totalNum", parent.children.size(), "category", list));
    }

    /** E4, E7: the programs of a category (or, for a link group, its categories as type 6 items). */
    private Http.Resp programs(Http.Req req, StoryServer.Account a) {
        Catalog.Category category = c.categories.get(req.getInt("id", -1));
        if (category == null) {
            return Http.json(Http.obj("returnCode", "1", "description", "栏目不存在"));
        }
        boolean images = req.getInt("isGetImgList", 0) == 1;
        List<JsonObject> list = new ArrayList<JsonObject>();
        int total;
        if (!category.links.isEmpty()) {
            total = category.links.size();
            for (Integer id : page(category.links, req)) {
                Catalog.Category link = c.categories.get(id);
                list.add(Http.obj("id", link.id, "categoryid", String.valueOf(category.id), "name", link.name,
                        "type", 6, "mediaType", 0, "imageUrl", image("logo", link.id),
                        "programListUrl", s.url("/epg/programs?id=" + link.id), "charge", free()));
            }
        } else {
            total = category.programs.size();
            int sequence = Math.max(0, req.getInt("start", 0));
            for (Integer id : page(category.programs, req)) {
                list.add(program(c.programs.get(id), a, category.id, images, ++sequence));
            }
        }
        return Http.json(Http.obj("returnCode", "0", "totalNum", total, "list", list));
    }

    /** E3: the caller's profile and the URLs to change it and to send feedback. */
    private JsonObject customer(StoryServer.Account a) {
        return Http.obj("returnCode", "0", "userid", a.loginId, "nickname", a.nickname,
                "customername", a.customername, "avatar", a.avatar, "birthday", a.birthday, "sex", a.sex,
                "updateCustomerAccountInfoUrl", s.url("/epg/updateCustomer"),
                "addAppFeedbackUrl", s.url("/epg/feedback"));
    }

    /** E6: the age category that fits the child's birthday (the first one when unknown). */
    private Http.Resp customerCategory(StoryServer.Account a) {
        int age = -1;
        if (a.birthday != null) {
            try {
                Calendar born = Calendar.getInstance();
                born.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(a.birthday));
                Calendar now = Calendar.getInstance();
                age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
                        - (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? 1 : 0);
            } catch (ParseException e) {
                age = -1;
            }
        }
        Catalog.Category chosen = null;
        for (Catalog.Category category : c.categories.values()) {
            if (category.ageFrom >= 0 && (chosen == null || (age >= category.ageFrom && age < category.ageTo))) {
                chosen = category;
                if (age >= category.ageFrom && age < category.ageTo) {
                    break;
                }
            }
        }
        return Http.json(chosen == null ? Http.obj("returnCode", "1", "description", "没有适合的分类") : category(chosen));
    }

    /** E9: an album with its episodes, a single story, or one episode. */
    private Http.Resp detail(Http.Req req, StoryServer.Account a) {
        int id = req.getInt("id", -1);
        Catalog.Program p = c.programOf(id);
        if (p == null) {
            return Http.json(Http.obj("returnCode", "1", "description", "节目不存在"));
        }
        Catalog.Episode e = c.episodes.get(id);
        JsonObject o = Http.obj("returnCode", "0", "id", id, "mediaType", "1", "name", e != null ? e.name : p.name,
                "type", p.type == 1 && e == null ? "series" : "program", "seriestype", p.type == 1 && e == null ? "1" : "0",
                "price", p.price, "lookatthetime", e != null ? e.playcount : plays(p), "charge", charge(p, a),
                "description", p.description, "image", image("cover", p.id),
                "duration", String.valueOf(e != null ? e.duration : p.duration), "categoryid", String.valueOf(homeOf(p)),
                "catetoryUrl", s.url("/epg/programCategories?id=" + p.id),
                "detailDescUrl", s.url("/page/detail?id=" + p.id), "manuscriptUrl", s.url("/page/manuscript?id=" + id));
        if (p.type == 1 && e == null) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (Catalog.Episode episode : p.episodes) {
                list.add(Http.obj("id", episode.id, "name", episode.name, "mediaType", 1,
                        "playcount", episode.playcount, "number", String.valueOf(episode.number),
                        "image", image("cover", p.id), "duration", String.valueOf(episode.duration),
                        "terminalStateUrl", s.url("/epg/terminal?id=" + episode.id), "isListener", episode.preview ? 0 : 1,
                        "manuscriptUrl", s.url("/page/manuscript?id=" + episode.id),
                        "mediacontents", canPlay(a, p, episode) ? media(episode.id) : null));
            }
            o.add("seriesList", Http.obj("totalNum", list.size(), "list", list));
        } else {
            o.addProperty("terminalStateUrl", s.url("/epg/terminal?id=" + id));
            if (canPlay(a, p, e)) {
                o.add("mediacontents", Http.element(media(id)));
            }
        }
        return Http.json(o);
    }

    /** E10: the categories under parentid (else the whole tree) that list the program. */
    private Http.Resp programCategories(Http.Req req) {
        Catalog.Program p = c.programOf(req.getInt("id", -1));
        Catalog.Category top = c.categories.get(req.getInt("parentid", -1));
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Catalog.Category category : c.subtree(top != null ? top : c.root)) {
            if (p != null && category.programs.contains(p.id)) {
                list.add(Http.obj("id", category.id, "name", category.name, "code", category.code));
            }
        }
        return Http.json(Http.obj("returnCode", "0", "list", list));
    }

    /** E11: the play address and text of a story or an episode the caller may hear. */
    private Http.Resp terminal(Http.Req req, StoryServer.Account a) {
        int id = req.getInt("id", -1);
        Catalog.Episode e = c.episodes.get(id);
        Catalog.Program p = e != null ? e.album : c.programs.get(id);
        if (p == null || (e == null && p.type == 1)) {
            return Http.json(Http.obj("returnCode", "1", "description", "节目不存在"));
        }
        if (!canPlay(a, p, e)) {
            return Http.json(Http.obj("returnCode", "403", "description", "请购买后收听", "charge", charge(p, a)));
        }
        int plays;
        if (e != null) {
            plays = req.getInt("isLookAt", 0) == 1 ? ++e.playcount : e.playcount;
        } else {
            plays = req.getInt("isLookAt", 0) == 1 ? ++p.playcount : p.playcount;
        }
        String url = s.url("/media/" + id + ".mp3");
        return Http.json(Http.obj("returnCode", "0", "terminalState", 0, "lookatthetime", plays, "playUrlEncrypt", 0,
                "charge", charge(p, a), "urlobj", Collections.singletonList(Http.obj("playUrl", url, "oldplayUrl", url)),
                "lyricsContent", (e != null ? e.name : p.name) + "\n" + p.description));
    }

    /** E12: programs under pid whose name, description or episodes hold every word searched. */
    private Http.Resp search(Http.Req req, StoryServer.Account a) {
        String text = req.get("search") == null ? "" : req.get("search").trim();
        Catalog.Category top = c.categories.get(req.getInt("pid", -1));
        Set<Integer> ids = new LinkedHashSet<Integer>();
        if (top == null) {
            ids.addAll(c.programs.keySet());
        } else {
            for (Catalog.Category category : c.subtree(top)) {
                ids.addAll(category.programs);
            }
        }
        List<Catalog.Program> found = new ArrayList<Catalog.Program>();
        for (Integer id : ids) {
            boolean all = !text.isEmpty();
            for (String word : text.split("\\s+")) {
                all &= Catalog.matches(c.programs.get(id), word);
            }
            if (all) {
                found.add(c.programs.get(id));
            }
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        int sequence = Math.max(0, req.getInt("start", 0));
        for (Catalog.Program p : page(found, req)) {
            list.add(program(p, a, homeOf(p), true, ++sequence));
        }
        return Http.json(Http.obj("returnCode", "0", "totalNum", found.size(), "list", list));
    }

    /** E15: an unpaid order for a paid program (an album, or the album of an episode). */
    private Http.Resp unifiedOrder(Http.Req req, StoryServer.Account a) {
        Catalog.Program p = c.programOf(req.getInt("contentid", -1));
        String refusal = a.kind == 1 ? "请先登录" : !a.userid.equals(req.get("userid")) ? "用户信息不符"
                : p == null ? "节目不存在" : p.productid == 0 ? "该节目免费"
                : p.productid != req.getInt("productid", -1) ? "产品信息不符"
                : a.bought.contains(p.id) ? "您已购买该节目" : null;
        if (refusal != null) {
            return Http.json(Http.obj("result", 0, "description", refusal));
        }
        StoryServer.Order order = new StoryServer.Order();
        order.number = "XY" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format(Locale.US, "%04d", s.nextOrder++);
        order.account = a;
        order.program = p;
        order.categoryid = req.getInt("categoryid", 0);
        order.created = System.currentTimeMillis();
        s.orders.put(order.number, order);
        return Http.json(Http.obj("result", 1, "description", "下单成功", "recordId", order.number));
    }

    /** E16: the payment parameters of the caller's unpaid orders (1 WeChat, 2 Alipay). */
    private Http.Resp payOrders(Http.Req req, StoryServer.Account a) {
        String numbers = req.get("orderNums") == null ? "" : req.get("orderNums");
        int total = 0;
        String subject = null;
        for (String number : numbers.split(",")) {
            StoryServer.Order order = s.orders.get(number);
            if (order == null || order.account != a || order.paid) {
                return Http.json(Http.obj("result", 0, "description", "订单无效"));
            }
            total += order.program.price;
            subject = subject == null ? order.program.name : subject + "," + order.program.name;
        }
        String amount = String.format(Locale.US, "%d.%02d", total / 100, total % 100);
        int payType = req.getInt("payType", 0);
        String payload;
        if (payType == 2) {
            // The Alipay order string here has no sign_type, timestamp, version or biz_content,
            // and its sign is a plain MD5 hex of the string itself; Alipay's app payment instead
            // expects these parameters and an RSA2 signature made with the merchant's private key
            // over the sorted parameters.
            String order = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&out_trade_no="
                    + numbers + "&total_amount=" + amount + "&subject=" + subject;
            payload = order + "&sign=" + md5(order.getBytes(StandardCharsets.UTF_8));
        } else if (payType == 1) {
            String nonce = md5((numbers + System.nanoTime()).getBytes(StandardCharsets.UTF_8)).substring(0, 16);
            // WeChat's app payment call takes appid, partnerid, prepayid, noncestr, timestamp,
            // package and sign, where sign is an MD5 over the sorted key=value pairs followed by
            // the merchant key. This stub uses underscored key names, builds the prepay id from
            // the order numbers, and signs the JSON text of the object instead.
            JsonObject wx = Http.obj("app_id", "wx0000000000000000", "partner_id", "1900000000",
                    "prepay_id", "wx" + numbers.replace(",", ""), "nonce_str", nonce,
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay");
            wx.addProperty("sign", md5(wx.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.US));
            payload = wx.toString();
        } else {
            return Http.json(Http.obj("result", 0, "description", "不支持的支付方式"));
        }
        return Http.json(Http.obj("result", 1, "description", "共" + amount + "元", "recordId", payload));
    }

    /** E18: the caller's orders, paid ones for state=1 (the default) and unpaid ones otherwise, newest first. */
    private Http.Resp orders(Http.Req req, StoryServer.Account a) {
        boolean paid = req.getInt("state", 1) == 1;
        List<StoryServer.Order> mine = new ArrayList<StoryServer.Order>();
        for (StoryServer.Order order : s.orders.values()) {
            if (order.account == a && order.paid == paid) {
                mine.add(0, order);
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (StoryServer.Order order : page(mine, req)) {
            Catalog.Program p = order.program;
            Catalog.Category category = c.categories.get(order.categoryid);
            list.add(Http.obj("name", p.name, "categoryName", category != null ? category.name : "",
                    "buytime", format.format(new Date(order.created)), "price", p.price, "orderNumber", order.number,
                    "imageUrl", image("cover", p.id), "imageList", images(p.id), "categoryid", order.categoryid,
                    "contentid", p.id, "contenttype", p.type == 1 ? 1 : 2, "mediaType", 1,
                    "detailUrl", s.url("/epg/detail?id=" + p.id)));
        }
        return Http.json(Http.obj("returnCode", "0", "totalNum", mine.size(),
                "currStartIdx", Math.max(0, req.getInt("start", 0)), "list", list));
    }

    /** E19 and R2: stores the profile fields sent and an "avatar" file part. */
    static JsonObject updateProfile(StoryServer s, StoryServer.Account a, Http.Req req) {
        a.customername = req.get("customername") != null ? req.get("customername") : a.customername;
        a.nickname = req.get("nickname") != null ? req.get("nickname") : a.nickname;
        a.birthday = req.get("birthday") != null ? req.get("birthday") : a.birthday;
        a.sex = req.getInt("sex", a.sex);
        if (req.files.get("avatar") != null) {
            a.avatar = s.store(req.files.get("avatar"));
        }
        return Http.obj("result", 1, "description", "修改成功", "resultObj", a.avatar == null ? "" : a.avatar);
    }

    private Http.Resp page(String name, Http.Req req) {
        int id = req.getInt(name.equals("share") ? "pid" : "id", -1);
        Catalog.Program p = c.programOf(id);
        if (p == null) {
            return Http.notFound();
        }
        Catalog.Episode e = c.episodes.get(id);
        String title = e != null ? e.name : p.name;
        if (name.equals("detail")) {
            StringBuilder body = new StringBuilder("<img src=\"" + image("cover", p.id) + "\"><p>"
                    + Http.esc(p.description) + "</p><ol>");
            for (Catalog.Episode episode : p.episodes) {
                body.append("<li>").append(Http.esc(episode.name)).append(" (").append(episode.duration / 60)
                        .append(":").append(String.format(Locale.US, "%02d", episode.duration % 60)).append(")</li>");
            }
            return Http.html(title, body.append("</ol>").toString());
        } else if (name.equals("manuscript")) {
            return Http.html(title, "<p>" + Http.esc(p.description) + "</p>");
        } else if (name.equals("share")) {
            return Http.html(title, "<img src=\"" + image("banner", p.id) + "\"><p>" + Http.esc(p.description)
                    + "</p><audio controls src=\"" + s.url("/media/" + id + ".mp3") + "\"></audio>");
        }
        return Http.notFound();
    }

    private Http.Resp imageFile(String kind, int id) {
        switch (kind) {
            case "banner":
                return Http.bytes("image/png", Media.png(640, 256, id), null);
            case "cover":
                return Http.bytes("image/png", Media.png(240, 240, id), null);
            case "logo":
                return Http.bytes("image/png", Media.png(160, 160, id), null);
            case "poster":
                return Http.bytes("image/png", Media.png(480, 270, id), null);
            default:
                return Http.notFound();
        }
    }

    private Http.Resp audioFile(int id, String range) {
        Catalog.Episode e = c.episodes.get(id);
        Catalog.Program p = c.programs.get(id);
        if (e == null && (p == null || p.type != 2)) {
            return Http.notFound();
        }
        return Http.bytes("audio/mpeg", Media.mp3(e != null ? e.duration : p.duration), range);
    }

    /** O1: the newer version of the package as an XML list of &lt;file&gt; entries. */
    private Http.Resp upgrade(String pkg) {
        JsonObject u = c.update;
        byte[] apk = apk(pkg);
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<files>\n<file>\n"
                + tag("name", pkg.equals(PACKAGE) ? "小鱼讲故事" : "3QBook") + tag("packageName", pkg) + tag("fileType", "apk")
                + tag("length", String.valueOf(apk.length)) + tag("versionCode", u.get("versionCode").getAsString())
                + tag("versionName", u.get("versionName").getAsString()) + tag("md5Sum", md5(apk))
                + tag("imageUrl", image("logo", 1)) + tag("updateTime", u.get("updateTime").getAsString())
                + tag("downloadUrl", s.url("/upgrade/" + apkName(pkg)))
                + tag("description", u.get("description").getAsString()) + tag("remind", "1")
                + tag("updateMode", u.get("updateMode").getAsString()) + "</file>\n</files>\n";
        return new Http.Resp(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + Http.esc(value) + "</" + name + ">\n";
    }

    private String apkName(String pkg) {
        return (pkg.equals(PACKAGE) ? "XiaoYuStory_" : "3QBook_") + c.update.get("versionName").getAsString() + ".apk";
    }

    private byte[] apk(String pkg) {
        return apks.computeIfAbsent(pkg, p -> Media.apk(p, c.update.get("versionCode").getAsInt(),
                c.update.get("versionName").getAsString()));
    }

    /** A ProgramList item. */
    private JsonObject program(Catalog.Program p, StoryServer.Account a, int categoryId, boolean images, int sequence) {
        String detail = s.url("/epg/detail?id=" + p.id);
        return Http.obj("id", p.id, "categoryid", String.valueOf(categoryId), "name", p.name, "type", p.type,
                "mediaType", 1, "showtype", 0, "playcount", plays(p), "sequence", sequence,
                "duration", String.valueOf(p.duration), "sumseries", String.valueOf(p.episodes.size()),
                "newseries", String.valueOf(p.episodes.size()), "charge", charge(p, a), "imageUrl", image("cover", p.id),
                "imageList", images ? images(p.id) : null, "detailUrl", detail,
                "seriesPageUrl", p.type == 1 ? detail : null,
                "terminalStateUrl", p.type == 2 ? s.url("/epg/terminal?id=" + p.id) : null);
    }

    /** A CategoryDatas item, with the URLs of whatever the category holds. */
    private JsonObject category(Catalog.Category category) {
        boolean lists = !category.programs.isEmpty() || !category.links.isEmpty();
        return Http.obj("returnCode", "0", "id", category.id, "name", category.name, "code", category.code,
                "logo", image("logo", category.id), "poster", image("poster", category.id),
                "description", category.description, "type", "1",
                "programsum", lists ? String.valueOf(category.programs.size() + category.links.size()) : null,
                "subCategoryUrl", category.children.isEmpty() ? null : s.url("/epg/categories?id=" + category.id),
                "programListUrl", lists ? s.url("/epg/programs?id=" + category.id) : null);
    }

    /** The charge list: free 0 for free programs, 2 when the caller bought it, else 1. */
    private static List<JsonObject> charge(Catalog.Program p, StoryServer.Account a) {
        int free = p.productid == 0 ? 0 : a.bought.contains(p.id) ? 2 : 1;
        return Collections.singletonList(Http.obj("free", free, "productid", p.productid, "productprice", p.price));
    }

    private static List<JsonObject> free() {
        return Collections.singletonList(Http.obj("free", 0, "productid", 0, "productprice", 0));
    }

    /** How often a story, or all episodes of an album, were played. */
    private static int plays(Catalog.Program p) {
        int plays = p.playcount;
        for (Catalog.Episode e : p.episodes) {
            plays += e.playcount;
        }
        return plays;
    }

    private static boolean canPlay(StoryServer.Account a, Catalog.Program p, Catalog.Episode e) {
        return p.productid == 0 || a.bought.contains(p.id) || (e != null && e.preview);
    }

    private List<JsonObject> media(int id) {
        return Collections.singletonList(Http.obj("playurl", s.url("/media/" + id + ".mp3")));
    }

    private List<JsonObject> images(int id) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        list.add(Http.obj("type", 4, "fileurl", image("banner", id)));
        list.add(Http.obj("type", 0, "fileurl", image("cover", id)));
        return list;
    }

    private String image(String kind, int id) {
        return s.url("/img/" + kind + "/" + id + ".png");
    }

    /** The id of the first category that lists the program. */
    private int homeOf(Catalog.Program p) {
        for (Catalog.Category category : c.categories.values()) {
            if (category.programs.contains(p.id)) {
                return category.id;
            }
        }
        return c.root.id;
    }

    /** The part of a list that start/total ask for (all of it from start when total is absent). */
    private static <T> List<T> page(List<T> all, Http.Req req) {
        int start = Math.min(all.size(), Math.max(0, req.getInt("start", 0)));
        int total = req.getInt("total", all.size());
        return all.subList(start, Math.min(all.size(), start + Math.max(0, total)));
    }

    private static Map<String, String> fields(Http.Req req, StoryServer.Account a, String... keys) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("userid", a.userid);
        for (String key : keys) {
            map.put(key, req.get(key));
        }
        return map;
    }

    private static int number(String name) {
        try {
            return Integer.parseInt(name.substring(0, name.indexOf('.') < 0 ? name.length() : name.indexOf('.')));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
