/*
 * Runs a script file as a child process and hands each line of its standard output and standard
 * error to callbacks supplied by the caller. The constructors fix the script and its working
 * directory. execute builds the command array, starts the process and drains both streams on two
 * threads. It then waits for exit, rethrows any read or callback failure and returns the exit
 * code. RuntimeConsumer lets those callbacks throw checked exceptions.
 */
package eu.prideno.common.files;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Script {

    File scriptFile;
    File workingDirectory;

    public Script(File scriptFile, File workingDirectory) {
        this.scriptFile = scriptFile;
        this.workingDirectory = workingDirectory;
    }

    public Script(File scriptFile) {
        // The working directory defaults to the folder holding the script, so relative paths used
        // by the script resolve there.
        this(scriptFile, scriptFile.getParentFile());
    }

    public void execute(String... args) throws IOException, InterruptedException {
        // Both streams go to System.out and the exit code is dropped, so callers that need the
        // code must use the three-argument form.
        execute(s -> System.out.println(s), s -> System.out.println(s), args);
    }

    public int execute(RuntimeConsumer<String> outLine, RuntimeConsumer<String> errLine, String... args) throws IOException, InterruptedException {

        if (scriptFile.exists() && scriptFile.isFile()) {
            Runtime rt = Runtime.getRuntime();
            if (args == null)
                args = new String[0];
            // The script path goes first and each argument follows unchanged; for args {"a", "b"}
            // the array is {absolute script path, "a", "b"}.
            String[] commands = new String[1 + args.length];
            commands[0] = scriptFile.getAbsolutePath();
            System.arraycopy(args, 0, commands, 1, args.length);

            // Marks the file executable before exec so it can be launched directly; the boolean
            // result is not checked.
            scriptFile.setExecutable(true);
            // A null environment makes the child inherit this process's environment.
            Process proc = rt.exec(commands, null, workingDirectory);

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

            // Holds exceptions from the reader threads, because the anonymous threads can only
            // capture effectively final locals and cannot assign to them.
            class ReaderExceptions {
                IOException outException = null;
                IOException errException = null;
                RuntimeException callbackException = null;
            }

            ReaderExceptions readerExceptions = new ReaderExceptions();

            // Both pipes are drained at the same time so the child cannot stall on a full output
            // buffer while this thread waits; the first callback failure is kept, reading goes on,
            // and it is rethrown unchecked once the script has ended.
            Thread outThread = new Thread() {
                @Override
                public void run() {
                    try {
                        String s;
                        while ((s = stdInput.readLine()) != null) {
                            try {
                                outLine.accept(s);
                            } catch (Exception ex) {
                                if (readerExceptions.callbackException == null)
                                    readerExceptions.callbackException = new RuntimeException(ex);
                            }
                        }
                    } catch (IOException ex) {

                        readerExceptions.outException = ex;
                    }
                }
            };
            outThread.start();

            Thread errThread = new Thread() {
                @Override
                public void run() {
                    try {
                        String s;
                        while ((s = stdError.readLine()) != null) {
                            try {
                                errLine.accept(s);
                            } catch (Exception ex) {
                                if (readerExceptions.callbackException == null)
                                    readerExceptions.callbackException = new RuntimeException(ex);
                            }
                        }
                    } catch (IOException ex) {
                        readerExceptions.errException = ex;
                    }
                }
            };
            errThread.start();

            // Waits for the process to exit first, then gives each reader up to three seconds to
            // finish delivering buffered lines.
            proc.waitFor();
            outThread.join(3000);
            errThread.join(3000);

            // A failure on standard output is thrown in preference to one on standard error; only
            // one of them reaches the caller.
            if (readerExceptions.outException != null)
                throw readerExceptions.outException;
            if (readerExceptions.errException != null)
                throw readerExceptions.errException;
            if (readerExceptions.callbackException != null)
                throw readerExceptions.callbackException;

            return proc.exitValue();
        } else
            throw new RuntimeException("Script file \"" + scriptFile.getAbsolutePath() + "\" not found");
    }

    public interface RuntimeConsumer<T> {
        void accept(T t) throws Exception;
    }

}
