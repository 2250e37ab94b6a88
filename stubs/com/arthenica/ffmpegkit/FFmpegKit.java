// Stand-in for FFmpegKit: no FFmpeg here; a command's first input is copied to its output unchanged (filters, overlays and codecs are not applied) and the session reports completion.
package com.arthenica.ffmpegkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class FFmpegKit {
    private static final int FAILED = 1;

    /**
     * Runs in the caller's thread, like the real execute. The command is split on spaces outside
     * quotes; the first "-i" names the input and the last argument the output.
     */
    public static FFmpegSession execute(String command) {
        List<String> args = splitArguments(command == null ? "" : command);
        int inputFlag = args.indexOf("-i");
        if (inputFlag < 0 || inputFlag + 1 >= args.size() - 1) {
            return new FFmpegSession(new ReturnCode(FAILED), "no input and output in: " + command);
        }
        File input = new File(args.get(inputFlag + 1));
        File output = new File(args.get(args.size() - 1));
        try {
            Files.copy(input.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FFmpegSession(new ReturnCode(ReturnCode.SUCCESS), "copied " + input + " to " + output);
        } catch (IOException | RuntimeException e) {
            return new FFmpegSession(new ReturnCode(FAILED), String.valueOf(e));
        }
    }

    private static List<String> splitArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        boolean inArgument = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArgument = true;
            } else if (Character.isWhitespace(c)) {
                if (inArgument) {
                    args.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            args.add(current.toString());
        }
        return args;
    }
}
