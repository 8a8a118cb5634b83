/*
 * Parses the whole file once, in the constructor, into maps keyed by id that keep file order.
 * Albums and stories are read before the category tree, because a category whose programs field is
 * "all" copies the program ids known at that point. An episode's number is its position in the
 * album, and its id is the album id times ten plus that number, so album 7's third episode gets id
 * 73. An episode counts as a preview when its album is free, or when its number is at most the
 * album's preview count. subtree lists categories breadth-first by appending each category's
 * children to the list while walking that same list.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's content, read from catalog.json: a category tree under the function root,
 * albums with episodes, single stories and hot words.
 */
final class Catalog {

    /** A category: either a parent of sub-categories, a list of programs, or a list of links. */
    static final class Category {
        int id;
        String code;
        String name;
        String description;
        Category parent;
        final List<Category> children = new ArrayList<Category>();
        final List<Integer> programs = new ArrayList<Integer>();
        final List<Integer> links = new ArrayList<Integer>();
        int ageFrom = -1;
        int ageTo = -1;
    }

    /** An album (type 1) or a single story (type 2). A productid of 0 means free. */
    static final class Program {
        int id;
        int type;
        String name;
        String description;
        int duration;
        int productid;
        int price;
        int playcount;
        final List<Episode> episodes = new ArrayList<Episode>();
    }

    /** One episode of an album; preview episodes can be heard without buying the album. */
    static final class Episode {
        int id;
        int number;
        String name;
        int duration;
        boolean preview;
        int playcount;
        Program album;
    }

    final Category root;
    final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
    final Map<Integer, Program> programs = new LinkedHashMap<Integer, Program>();
    final Map<Integer, Episode> episodes = new LinkedHashMap<Integer, Episode>();
    final List<String> hotWords = new ArrayList<String>();
    /** The newer app version offered by the update check. */
    final JsonObject update;

    Catalog(Path file) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("albums")) {
            JsonObject o = e.getAsJsonObject();
            Program album = program(o, 1);
            int preview = o.has("preview") ? o.get("preview").getAsInt() : 0;
            for (JsonElement ee : o.getAsJsonArray("episodes")) {
                JsonObject eo = ee.getAsJsonObject();
                Episode episode = new Episode();
                episode.album = album;
                episode.number = album.episodes.size() + 1;
                episode.id = album.id * 10 + episode.number;
                episode.name = eo.get("name").getAsString();
                episode.duration = eo.get("duration").getAsInt();
                episode.preview = album.productid == 0 || episode.number <= preview;
                album.episodes.add(episode);
                album.duration += episode.duration;
                episodes.put(episode.id, episode);
            }
        }
        for (JsonElement e : data.getAsJsonArray("stories")) {
            JsonObject o = e.getAsJsonObject();
            program(o, 2).duration = o.get("duration").getAsInt();
        }
        for (JsonElement e : data.getAsJsonArray("hotWords")) {
            hotWords.add(e.getAsString());
        }
        update = data.getAsJsonObject("update");
        root = category(data.getAsJsonObject("category"), null);
    }

    private Program program(JsonObject o, int type) {
        Program p = new Program();
        p.id = o.get("id").getAsInt();
        p.type = type;
        p.name = o.get("name").getAsString();
        p.description = o.get("description").getAsString();
        p.productid = o.has("productid") ? o.get("productid").getAsInt() : 0;
        p.price = o.has("price") ? o.get("price").getAsInt() : 0;
        programs.put(p.id, p);
        return p;
    }

    private Category category(JsonObject o, Category parent) {
        Category c = new Category();
        c.id = o.get("id").getAsInt();
        c.code = o.get("code").getAsString();
        c.name = o.get("name").getAsString();
        c.description = o.has("description") ? o.get("description").getAsString() : c.name;
        c.parent = parent;
        categories.put(c.id, c);
        if (o.has("programs")) {
            JsonElement list = o.get("programs");
            if (list.isJsonArray()) {
                for (JsonElement id : list.getAsJsonArray()) {
                    c.programs.add(id.getAsInt());
                }
            } else if ("all".equals(list.getAsString())) {
                c.programs.addAll(programs.keySet());
            }
        }
        if (o.has("links")) {
            for (JsonElement id : o.getAsJsonArray("links")) {
                c.links.add(id.getAsInt());
            }
        }
        if (o.has("ages")) {
            JsonArray ages = o.getAsJsonArray("ages");
            c.ageFrom = ages.get(0).getAsInt();
            c.ageTo = ages.get(1).getAsInt();
        }
        if (o.has("children")) {
            for (JsonElement child : o.getAsJsonArray("children")) {
                c.children.add(category(child.getAsJsonObject(), c));
            }
        }
        return c;
    }

    /** The category with the given id and all categories below it. */
    List<Category> subtree(Category top) {
        List<Category> all = new ArrayList<Category>();
        all.add(top);
        for (int i = 0; i < all.size(); i++) {
            all.addAll(all.get(i).children);
        }
        return all;
    }

    /** The program an id names: a program itself, or the album of an episode. */
    Program programOf(int id) {
        Program p = programs.get(id);
        if (p == null && episodes.containsKey(id)) {
            p = episodes.get(id).album;
        }
        return p;
    }

    /** Whether the program's name, description or one of its episode names holds the word. */
    static boolean matches(Program p, String word) {
        if (p.name.contains(word) || p.description.contains(word)) {
            return true;
        }
        for (Episode e : p.episodes) {
            if (e.name.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
