/*
 * Drives the app from launch to the signed-in main screen and takes a PNG of each screen the
 * AppStartTest helpers reach, through the onScreen hook. Before launch it reloads the preference
 * stores and server accounts saved by the last run, so the launch may land on main, on login or on
 * registration. On the login screen it waits for either a started activity or a JumpRegisterDialog
 * offer, and registers only when the offer appears. At the end it writes the stores and accounts
 * back for the next run.
 */
package com.bribemex.kisslive.app;

import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.ui.activity.LoginActivity;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.PhoneRegisterActivityNew;
import com.bribemex.kisslive.ui.activity.ProfileUpDataActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The start command (not part of the test run; run it by name): the real App on the backend stand-in, launched as the
 * launcher launches it, signing in or registering with -Dphone / -Dpassword. It prints each screen it reaches and saves a
 * picture of each under target/tour/. The device's stores and the backend's accounts are kept under target/tour-data/,
 * so a second run starts from the saved account.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {
    /**
     * Read by restore before launch and written by save after the tour, so its contents carry over
     * between runs.
     */
    private static final File DATA = new File("target/tour-data");
    private static final File PICTURES = new File("target/tour");
    /**
     * Counts the pictures taken so far and gives each file a two-digit order prefix, for example
     * 01- and then 02-.
     */
    private int step;

    @Test
    public void tour() throws Exception {
        // Defaults apply when no -D property is given; the same phone and password serve for
        // sign-in and, when needed, for registration.
        String phone = System.getProperty("phone", "5550123");
        String password = System.getProperty("password", "secret12");
        PICTURES.mkdirs();
        DATA.mkdirs();
        // restore has to run before launch so the app reads the saved stores at start-up and the
        // server already knows the saved account.
        restore();
        SERVER.printCodes();
        // Every screen AppStartTest reaches from here on is passed to picture, so the hook must be
        // set before the launch.
        AppStartTest.onScreen = this::picture;

        Activity next = AppStartTest.next(AppStartTest.launch(), null);
        if (next instanceof LoginActivity) {
            Activity phoneLogin = AppStartTest.phoneLogin(next);
            AppStartTest.signIn(phoneLogin, phone, password);
            // A one-slot array lets the lambda hand back the dialog it finds; whichever comes
            // first, a started activity or the offer, ends the wait.
            DialogFragment[] offer = new DialogFragment[1];
            idleUntil(() -> shadowOf(phoneLogin).peekNextStartedActivity() != null || (offer[0] = (DialogFragment) ((FragmentActivity) phoneLogin)
                    .getSupportFragmentManager().findFragmentByTag("JumpRegisterDialog")) != null);
            // The offer means the server has no account for this phone; confirming it opens
            // PhoneRegisterActivityNew, which register then fills in.
            if (offer[0] != null) {
                System.out.println("[tour] " + phone + " has no account yet: registering");
                offer[0].requireView().findViewById(R.id.confirmTv).performClick();
                next = AppStartTest.register(AppStartTest.next(phoneLogin, PhoneRegisterActivityNew.class), phone, password);
            } else {
                next = AppStartTest.next(phoneLogin, null);
            }
        }
        // A newly registered account may be sent to complete its profile first; an existing one
        // goes straight on.
        if (next instanceof ProfileUpDataActivity) next = AppStartTest.completeProfile(next);
        assertTrue("the tour ends on " + next, next instanceof MainActivity);
        AppStartTest.assertTabs(next);
        picture("MainActivity-tabs", next);
        save();
    }

    private void picture(String label, Activity a) {
        // idleUntil keeps running queued work until this 1.5 s wall-clock deadline passes, which
        // gives those loads time to post their results before the draw.
        long settled = System.currentTimeMillis() + 1500; // images load in the background
        idleUntil(() -> System.currentTimeMillis() > settled);
        View root = a.getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from getting a zero size when the decor view has not
        // been laid out.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        Set<Integer> colours = new HashSet<>();
        // Samples every fourth pixel in each direction, so a 360x640 shot checks 90x160 points; a
        // single colour across all samples marks the screen as blank.
        for (int y = 0; y < shot.getHeight(); y += 4) for (int x = 0; x < shot.getWidth(); x += 4) colours.add(shot.getPixel(x, y));
        // step is incremented before formatting, so the first picture is named 01-label.png.
        File file = new File(PICTURES, String.format("%02d-%s.png", ++step, label));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[tour] screen " + a.getClass().getSimpleName() + " (" + label + "): " + file
                + (colours.size() > 1 ? "" : " BLANK"));
        // The file is written and logged before this check, so a blank screen's picture is still
        // on disk when the run fails.
        assertTrue(file + " is blank", colours.size() > 1);
    }

    /** Takes back the stores of the last run into the app's stores and the backend. */
    private static void restore() throws Exception {
        File accounts = new File(DATA, "backend-accounts.json");
        if (accounts.exists()) SERVER.loadAccounts(Files.readString(accounts.toPath()));
        // Only .xml files are replayed; listFiles returns null when the directory cannot be read,
        // and then nothing is restored.
        File[] stores = DATA.listFiles((d, n) -> n.endsWith(".xml"));
        if (stores == null) return;
        for (File f : stores) {
            // The store name is the file name without .xml, so a file mmkv_x.xml fills the
            // preferences named mmkv_x.
            SharedPreferences.Editor edit = RuntimeEnvironment.getApplication()
                    .getSharedPreferences(f.getName().replace(".xml", ""), Context.MODE_PRIVATE).edit();
            // Each child element of the root is one entry in the preferences XML form: the tag
            // names the type and the name attribute the key. Strings keep their value as element
            // text, while the other types keep it in the value attribute.
            NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement().getChildNodes();
            for (int i = 0; i < entries.getLength(); i++) {
                // Skips the whitespace text nodes that sit between entries.
                if (!(entries.item(i) instanceof Element)) continue;
                Element e = (Element) entries.item(i);
                String key = e.getAttribute("name"), value = e.getAttribute("value");
                switch (e.getTagName()) {
                    case "string": edit.putString(key, e.getTextContent()); break;
                    case "int": edit.putInt(key, Integer.parseInt(value)); break;
                    case "long": edit.putLong(key, Long.parseLong(value)); break;
                    case "float": edit.putFloat(key, Float.parseFloat(value)); break;
                    case "boolean": edit.putBoolean(key, Boolean.parseBoolean(value)); break;
                    // Any other tag is dropped without an error.
                    default: break;
                }
            }
            // commit writes synchronously, so the values are in place before the app is launched.
            edit.commit();
        }
    }

    /** Keeps the app's stores (the files MMKV writes) and the backend's accounts for the next run. */
    private static void save() throws IOException {
        File prefs = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "shared_prefs");
        // Only files named mmkv_* are kept; any other preference file starts empty on the next
        // run.
        File[] stores = prefs.listFiles((d, n) -> n.startsWith("mmkv_"));
        for (File f : stores == null ? new File[0] : stores) Files.copy(f.toPath(), new File(DATA, f.getName()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Overwrites the accounts file, so the next restore sees the accounts exactly as they
        // stood when this tour ended.
        Files.writeString(new File(DATA, "backend-accounts.json").toPath(), SERVER.saveAccounts(), StandardCharsets.UTF_8);
    }
}
