/*
 * Runs a scripted session against the extension. It applies the display qualifiers and builds the
 * host. Then, for each line of the calls file that is neither blank nor a # comment, it performs
 * one step and prints what followed: the function's result, the status events taken from the host
 * and the AATKit log lines written since the last step. The output is one block per line, headed
 * by that line after a > mark.
 */
package com.taltator.addapptr;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: plays the AIR app that loads the extension, and makes the calls of the file named by
 * -Dcalls=FILE, one a line: an ActionScript function and its arguments, or one of the device's
 * lines "wait N", "shake" and "screen". -Dqualifiers= sets the display.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

    @Test
    public void run() throws IOException {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) {
            // Set before the host exists, so the host's activity is built with that display.
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        AirHost host = new AirHost();
        // Log lines written while building the host are not printed.
        int printedLogs = ShadowLog.getLogs().size();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Words are split on whitespace, so no argument can contain a space.
            String[] words = line.split("\\s+");
            if (words[0].equals("wait")) {
                host.passSeconds(Integer.parseInt(words[1]));
            } else if (words[0].equals("shake")) {
                host.shake();
                printDialog();
            } else if (words[0].equals("screen")) {
                printScreen(host);
            } else {
                List<Object> args = new ArrayList<>();
                for (int i = 1; i < words.length; i++) {
                    args.add(argument(words[i]));
                }
                System.out.println("  returned " + host.call(words[0], args.toArray()));
            }
            for (String event : host.takeEvents()) {
                System.out.println("  status " + event);
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (ShadowLog.LogItem log : logs.subList(printedLogs, logs.size())) {
                if (log.tag.startsWith("AATKit")) {
                    System.out.println("  log " + log.tag + ": " + log.msg);
                }
            }
            // Remembering the count makes each step print only its own log lines.
            printedLogs = logs.size();
        }
    }

    /**
     * "true" and "false" become Booleans and whole numbers become Integers ("-5" gives -5, "007"
     * gives 7); anything else stays a String. These match the types that AirHost.call converts.
     */
    private static Object argument(String word) {
        if (word.equals("true") || word.equals("false")) {
            return Boolean.valueOf(word);
        }
        try {
            return Integer.valueOf(word);
        } catch (NumberFormatException e) {
            return word;
        }
    }

    private static void printDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("  no dialog");
            return;
        }
        System.out.println("  dialog " + shadowOf(dialog).getTitle() + ":\n    "
                + shadowOf(dialog).getMessage().toString().replace("\n", "\n    "));
        // Dismissed so that the next shake finds no dialog showing and opens a new one.
        dialog.dismiss();
    }

    private static void printScreen(AirHost host) {
        FrameLayout content = host.contentFrame();
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            System.out.println("  view " + i + ": gravity " + Gravity.toString(params.gravity) + ", margins left "
                    + params.leftMargin + " top " + params.topMargin + ", shows " + shows(child));
        }
        // Taking the next started activity consumes it, so each screen step reports only new
        // starts.
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("  started activity " + started.getComponent().getClassName());
        }
    }

    /**
     * Follows first children down to a TextView and returns its text; an empty group or any other
     * view yields nothing.
     */
    private static String shows(View view) {
        if (view instanceof TextView) {
            return "\"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            return shows(((ViewGroup) view).getChildAt(0));
        }
        return "nothing";
    }
}
