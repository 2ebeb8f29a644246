/*
 * Stand-in for a DGFT file server (not part of this project), for runs and tests only.
 * It answers FileTransfer's upload, download, send+id, get+id and peek+id modes and moves the
 * file bytes with the project's own FileTransfer. Single-file program:
 *   java -cp target/classes stubs/dgft/DgftServerStub.java <port> <data dir>
 * Binds 127.0.0.1:<port>, stores uploads in <data dir>/files and id transfers in <data dir>/ids,
 * prints one line per connection and runs until killed.
 */

import eu.prideno.common.net.SocketIO;
import eu.prideno.common.net.files.FileTransfer;
import eu.prideno.common.net.files.FileTransferType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Pattern;

public class DgftServerStub {

    static final Pattern NAME = Pattern.compile("[A-Za-z0-9._-]+");
    static File files;
    static File ids;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File data = new File(args[1]);
        files = new File(data, "files");
        ids = new File(data, "ids");
        files.mkdirs();
        ids.mkdirs();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("DGFT stand-in on 127.0.0.1:" + port + " storing in " + data);
        for (;;) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        String mode = "?";
        String arg = "";
        String result;
        try (SocketIO io = new SocketIO(socket)) {
            mode = io.readString(64);
            switch (mode) {
                case "upload": {
                    String[] a = readArgs(io);
                    arg = a.length > 0 ? a[0] : "";
                    if (!NAME.matcher(arg).matches()) {
                        result = "Invalid name";
                        io.writeString(result);
                        break;
                    }
                    io.writeString("ok");
                    try (FileOutputStream fos = new FileOutputStream(new File(files, arg))) {
                        FileTransfer.recvSingleFromSocket(io, fos);
                    }
                    result = "stored";
                    break;
                }
                case "download": {
                    String[] a = readArgs(io);
                    arg = a.length > 0 ? a[0] : "";
                    File file = new File(files, arg);
                    if (!NAME.matcher(arg).matches() || !file.isFile()) {
                        result = "No such file: " + arg;
                        io.writeString(result);
                        break;
                    }
                    io.writeString("ok");
                    FileTransfer.sendSingleToSocket(FileTransferType.Normal, io, file);
                    result = "sent";
                    break;
                }
                case "send+id": {
                    arg = UUID.randomUUID().toString();
                    io.writeString("ok");
                    io.writeString(arg);
                    String[] name = new String[1];
                    try (FileOutputStream fos = new FileOutputStream(new File(ids, arg + ".bin"))) {
                        FileTransfer.recvSingleFromSocket(io, fos, null, n -> name[0] = n);
                    }
                    Files.writeString(new File(ids, arg + ".name").toPath(), name[0], StandardCharsets.UTF_8);
                    result = "stored";
                    break;
                }
                case "get+id":
                case "peek+id": {
                    arg = io.readString(64);
                    File bin = new File(ids, arg + ".bin");
                    File nameFile = new File(ids, arg + ".name");
                    if (!NAME.matcher(arg).matches() || !bin.isFile() || !nameFile.isFile()) {
                        result = "Unknown id";
                        io.writeString(result);
                        break;
                    }
                    io.writeString("ok");
                    String name = Files.readString(nameFile.toPath(), StandardCharsets.UTF_8);
                    try (FileInputStream fis = new FileInputStream(bin)) {
                        FileTransfer.sendSingleToSocket(FileTransferType.Normal, io, fis, bin.length(), name);
                    }
                    String ack = io.readString(64);
                    if (!ack.equals("ok")) {
                        result = "not acknowledged: " + ack;
                        break;
                    }
                    if (mode.equals("get+id")) {
                        bin.delete();
                        nameFile.delete();
                        result = "sent and cleared";
                    } else {
                        result = "sent";
                    }
                    break;
                }
                default:
                    result = "Unsupported mode";
                    io.writeString(result);
            }
        } catch (Exception ex) {
            result = "error: " + ex;
        }
        System.out.println(mode + " " + arg + " -> " + result);
    }

    static String[] readArgs(SocketIO io) throws IOException {
        String[] args = new String[io.readInt()];
        for (int i = 0; i < args.length; i++) {
            args[i] = io.readString(4096);
        }
        return args;
    }
}
