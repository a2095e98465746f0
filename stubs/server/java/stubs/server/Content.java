/*
 * Part of the STAND-IN GAME SERVER: a stand-in for the game's server, used only for running and
 * testing the app here. This class reads the game content (characters, episodes with their scenes,
 * news, questions) from the class path under /standin/ and checks it against the rules the app's
 * code needs: scene orders 1..N, scene ids unique over all episodes,
 * branch targets inside the episode, answers filled from A, numeric vibration texts, and file names
 * that are unique across download folders.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Content {

    /** One downloadable file: a folder under .../common/images/junon/ and a plain name. */
    static final class FileRef {
        final String folder, name;
        FileRef(String folder, String name) { this.folder = folder; this.name = name; }
        String folder() { return folder; }
        String name() { return name; }
    }

    /** One episode of a character (character 0, type_scene 0 = the prolog). need_ticket -1 = free. */
    static final class Episode {
        int characterId, typeScene, episode, version, needTicket;
        String name, title, img, imgDesc, cover;
        final List<JsonObject> scenes = new ArrayList<>();

        boolean free() { return needTicket <= 0; }

        /** Every media file a download of this episode asks for (DownloadActivity.handleGetContentEpisode). */
        List<FileRef> mediaFiles() {
            Map<String, FileRef> files = new LinkedHashMap<>();
            if (!cover.isEmpty()) put(files, "coverimg", cover);
            for (JsonObject s : scenes) {
                String se = s.get("sound_effect").getAsString();
                if (!se.isEmpty() && !se.equals("0")) put(files, "bgm", se);
                put(files, "bgm", s.get("bgm").getAsString());
                put(files, "bgimg", s.get("bg_img").getAsString());
                put(files, "speaker_img", s.get("speaker_image").getAsString());
                put(files, "bgimg", s.get("bg_loop").getAsString());
            }
            return new ArrayList<>(files.values());
        }
    }

    static void put(Map<String, FileRef> files, String folder, String name) {
        if (name != null && !name.isEmpty()) files.putIfAbsent(folder + "/" + name, new FileRef(folder, name));
    }

    /** Key order and defaults of a scene as get_content_episode sends it (SceneObject). */
    private static final String[] SCENE_STRINGS = {"speaker_name", "speaker_image", "speech_content", "bg_img",
            "bg_loop", "bgm", "answer_a", "answer_b", "answer_c", "answer_a_re", "answer_b_re", "answer_c_re"};
    private static final String[] SCENE_INTS = {"type_character_name", "repeat_type", "effect", "point_a",
            "point_b", "point_c", "need_ticket", "next_scene", "next_scene_a", "next_scene_b", "next_scene_c",
            "sound_effect_activate"};
    private static final String[] VIBRATION = {"vibration_activate", "vibration_second", "vibration_interval",
            "vibration_repeat"};

    final String version;
    final JsonObject catalog;
    final List<JsonObject> characters = new ArrayList<>();
    final List<Episode> episodes = new ArrayList<>();
    final List<JsonObject> news = new ArrayList<>();
    final List<JsonObject> questions = new ArrayList<>();

    private Content(JsonObject catalog, JsonObject eps, JsonObject newsFile, JsonObject qaFile) {
        this.catalog = catalog;
        this.version = catalog.get("version").getAsString();
        Integer.parseInt(version); // must be integer text: DBUtils compares version texts with equals
        for (JsonElement c : catalog.getAsJsonArray("character")) characters.add(c.getAsJsonObject());
        for (JsonElement e : eps.getAsJsonArray("episodes")) episodes.add(episode(e.getAsJsonObject()));
        for (JsonElement n : newsFile.getAsJsonArray("news")) news.add(n.getAsJsonObject());
        for (JsonElement q : qaFile.getAsJsonArray("questions")) questions.add(q.getAsJsonObject());
        check();
    }

    /** Reads /standin/catalog.json, episodes.json, news.json and questions.json from the class path. */
    static Content load() {
        return new Content(read("catalog.json"), read("episodes.json"), read("news.json"), read("questions.json"));
    }

    private static JsonObject read(String file) {
        try (InputStream in = Content.class.getResourceAsStream("/standin/" + file)) {
            if (in == null) throw new IllegalStateException("missing class-path resource /standin/" + file);
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Episode episode(JsonObject o) {
        Episode e = new Episode();
        e.characterId = o.get("character_id").getAsInt();
        e.typeScene = o.get("type_scene").getAsInt();
        e.episode = o.get("episode").getAsInt();
        e.version = o.get("version").getAsInt();
        e.needTicket = o.get("need_ticket").getAsInt();
        e.name = str(o, "episode_name");
        e.title = str(o, "episode_title");
        e.img = str(o, "episode_img");
        e.imgDesc = str(o, "episode_img_desc");
        e.cover = str(o, "cover_image");
        JsonObject defaults = o.has("defaults") ? o.getAsJsonObject("defaults") : new JsonObject();
        JsonArray scenes = o.getAsJsonArray("scenes");
        for (int i = 0; i < scenes.size(); i++) {
            JsonObject s = new JsonObject();
            s.addProperty("scene_id", 0L);
            s.addProperty("order", i + 1);               // orders are 1..N in list order
            s.addProperty("episode", e.episode);
            s.addProperty("character_id", e.characterId);
            s.addProperty("quote", 4);
            for (String k : SCENE_STRINGS) s.addProperty(k, "");
            for (String k : SCENE_INTS) s.addProperty(k, 0);
            for (String k : VIBRATION) s.addProperty(k, "0");
            s.addProperty("sound_effect", "");
            s.addProperty("is_read", false);
            for (Map.Entry<String, JsonElement> d : defaults.entrySet()) s.add(d.getKey(), d.getValue());
            for (Map.Entry<String, JsonElement> d : scenes.get(i).getAsJsonObject().entrySet()) s.add(d.getKey(), d.getValue());
            s.addProperty("order", i + 1);
            s.addProperty("episode", e.episode);
            e.scenes.add(s);
        }
        return e;
    }

    static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    Episode find(int characterId, int episode, Integer typeScene) {
        for (Episode e : episodes) {
            if (e.characterId == characterId && e.episode == episode && (typeScene == null || e.typeScene == typeScene)) return e;
        }
        return typeScene == null ? null : find(characterId, episode, null);
    }

    List<Episode> episodesOf(int characterId) {
        List<Episode> list = new ArrayList<>();
        for (Episode e : episodes) if (e.characterId == characterId) list.add(e);
        return list;
    }

    /** Number of prolog episodes (character 0, type_scene 0), numbered 1..N. */
    int prologCount() {
        int n = 0;
        for (Episode e : episodes) if (e.characterId == 0 && e.typeScene == 0) n++;
        return n;
    }

    /** Every file the Start screen downloads after get_all_character (StartActivity.handleGetAllCharacter). */
    List<FileRef> catalogFiles() {
        Map<String, FileRef> files = new LinkedHashMap<>();
        put(files, "character_img", str(catalog, "image_common_speaker"));
        put(files, "character_img", str(catalog, "image_save_data_prolog"));
        put(files, "avatar_img", str(catalog, "image_avatar_prolog"));
        for (JsonObject c : characters) {
            put(files, "character_img/main", str(c, "image_main"));
            put(files, "character_img/main", str(c, "story_image"));
            put(files, "character_img/detail", str(c, "image_detail"));
            put(files, "character_img", str(c, "image_save_data"));
            put(files, "speaker_img", str(c, "image_speaker"));
            put(files, "avatar_img", str(c, "image_avatar"));
            put(files, "avatar_img", str(c, "save_avatar"));
            for (Episode e : episodesOf(c.get("id").getAsInt())) put(files, "episode_img", e.img);
        }
        return new ArrayList<>(files.values());
    }

    private void check() {
        Map<Long, String> sceneIds = new HashMap<>();
        Map<String, String> folderOfName = new HashMap<>();
        List<FileRef> all = new ArrayList<>(catalogFiles());
        for (JsonElement w : catalog.getAsJsonArray("download_image_list")) {
            all.add(new FileRef("tutorial/download", str(w.getAsJsonObject(), "name_file")));
        }
        for (JsonObject c : characters) {
            if (c.get("id").getAsInt() == 0) fail("character id 0 is the prolog and cannot be a character");
            for (String k : new String[]{"image_main", "image_detail", "image_avatar", "image_save_data", "image_speaker"}) {
                if (str(c, k).isEmpty()) fail("character " + c.get("id") + " needs " + k);
            }
        }
        for (Episode e : episodes) {
            String where = "episode " + e.characterId + "/" + e.episode;
            if (e.version < 1) fail(where + ": version must be >= 1");
            if (e.scenes.isEmpty()) fail(where + ": no scenes");
            if (e.characterId != 0 && e.img.isEmpty()) fail(where + ": needs episode_img");
            Map<Long, Boolean> local = new HashMap<>();
            for (JsonObject s : e.scenes) local.put(s.get("scene_id").getAsLong(), true);
            for (JsonObject s : e.scenes) {
                long id = s.get("scene_id").getAsLong();
                if (id <= 0) fail(where + ": scene_id must be > 0");
                if (sceneIds.put(id, where) != null) fail(where + ": scene_id " + id + " used twice");
                for (String k : new String[]{"next_scene", "next_scene_a", "next_scene_b", "next_scene_c"}) {
                    long t = s.get(k).getAsLong();
                    if (t != 0 && !local.containsKey(t)) fail(where + ": scene " + id + " " + k + " " + t + " is not in this episode");
                }
                String a = str(s, "answer_a"), b = str(s, "answer_b"), c = str(s, "answer_c");
                if ((!b.isEmpty() && a.isEmpty()) || (!c.isEmpty() && b.isEmpty())) fail(where + ": scene " + id + " answers must fill from A");
                for (String k : VIBRATION) {
                    try { Long.parseLong(str(s, k)); } catch (NumberFormatException x) { fail(where + ": scene " + id + " " + k + " must be numeric text"); }
                }
                if (s.get("quote").getAsInt() != 4 && str(s, "speech_content").length() < 2) fail(where + ": scene " + id + " quoted text too short");
                if (str(s, "bg_img").isEmpty()) fail(where + ": scene " + id + " needs bg_img");
            }
            all.addAll(e.mediaFiles());
        }
        for (int i = 1; i <= prologCount(); i++) {
            if (find(0, i, 0) == null) fail("prolog episodes must be numbered 1.." + prologCount());
        }
        if (prologCount() < 1) fail("there must be a prolog episode 1 (character 0, type_scene 0)");
        for (FileRef f : all) {
            if (!Placeholders.servable(f.folder(), f.name())) fail("file " + f.folder() + "/" + f.name() + " has a bad name or kind");
            String other = folderOfName.put(f.name(), f.folder());
            if (other != null && !other.equals(f.folder())) fail("file name " + f.name() + " is used in " + other + " and " + f.folder());
        }
    }

    private static void fail(String msg) {
        throw new IllegalStateException("stand-in content: " + msg);
    }
}
