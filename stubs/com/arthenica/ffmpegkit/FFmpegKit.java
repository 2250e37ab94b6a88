// Stand-in for FFmpegKit: no FFmpeg here; a command's first input is copied to its output unchanged (filters, overlays and codecs are not applied) and the session reports completion.
package com.arthenica.ffmpegkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class FFmpegKit {
    private static final int FAILED = 1;

    /**
     * Runs in the caller's thread, like the real executeWithArguments. The first "-i" names the input and the last
     * argument the output.
     */
    public static FFmpegSession executeWithArguments(String[] arguments) {
        List<String> args = List.of(arguments);
        String command = String.join(" ", arguments);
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
}
