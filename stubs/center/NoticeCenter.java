/*
 * Stand-in for the notice center the app talks to over TCP (the real one can't be had here). It
 * keeps users, groups and notices in a plain data file (center.txt beside this file), re-read for
 * every request so that edits show at once, answers LOGIN and the three notice lists for the
 * caller's phone number, and keeps per user the read dates (NOTI_READ), the consent (AGREE) and the
 * last LOGIN's version and push token while it runs. Frames as base/SendData.java writes them and
 * net/ServerConnHandler.java + net/ServerDataHandler.java read them.
 */
package center;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeCenter extends Thread {
	public static final int PORT = 8164;

	private final Path dataFile;
	private final ServerSocket server;
	private final List<Socket> clients = new ArrayList<Socket>();
	private final Map<Integer, Map<Long, Integer>> readDates = new HashMap<Integer, Map<Long, Integer>>();
	private final Map<Integer, Integer> agreeDates = new HashMap<Integer, Integer>();
	private final Map<Integer, byte[]> signatures = new HashMap<Integer, byte[]>();
	private final Map<Integer, String> tokens = new HashMap<Integer, String>();
	private final Map<Integer, Short> versions = new HashMap<Integer, Short>();

	// what one reading of the data file holds
	private final Map<Integer, String[]> users = new HashMap<Integer, String[]>();
	private final Map<Long, String> groups = new HashMap<Long, String>();
	private final List<String[]> notices = new ArrayList<String[]>();
	private final Map<Integer, Map<Long, Integer>> fileReadDates = new HashMap<Integer, Map<Long, Integer>>();

	public NoticeCenter(Path dataFile) throws IOException {
		this.dataFile = dataFile;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		setDaemon(true);
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket sock = server.accept();
				synchronized (clients) { clients.add(sock); }
				Thread t = new Thread() {
					public void run() { serve(sock); }
				};
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	public void close() throws IOException {
		server.close();
		synchronized (clients) {
			for (Socket s : clients) s.close();
		}
	}

	private void serve(Socket sock) {
		try {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			DataOutputStream out = new DataOutputStream(sock.getOutputStream());
			int stx;
			while ((stx = in.read()) != -1) {
				byte[] frame;
				if (stx == 2) {	// STX_PHONE, 2-byte length
					int len = in.readUnsignedShort();
					frame = new byte[len];
					in.readFully(frame, 3, len - 3);
				} else if (stx == 12) {	// AGREE, 4-byte length
					int len = in.readInt();
					frame = new byte[len];
					in.readFully(frame, 5, len - 5);
				} else {
					break;
				}
				frame[0] = (byte) stx;
				byte[] answer = answer(frame);
				if (answer != null) {
					out.write(answer);
					out.flush();
				}
			}
		} catch (IOException e) {
			// the phone closed the connection
		}
	}

	/**
	 * The answer to one frame from the phone, or null where the center sends none.
	 */
	synchronized byte[] answer(byte[] frame) throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(frame);
		load();
		if (frame[0] == 12) {	// AGREE: pnum at 5, the signature's JPEG from 9
			int pnum = buf.getInt(5);
			if (users.containsKey(pnum)) {
				agreeDates.put(pnum, now());
				signatures.put(pnum, Arrays.copyOfRange(frame, 9, frame.length - 1));
			}
			return null;
		}
		byte command = frame[3];
		int pnum = buf.getInt(4);
		String[] user = users.get(pnum);
		if (command == 11) {
			if (user == null) return new byte[] { 5, 0, 5, 11, 3 };
			versions.put(pnum, buf.getShort(8));
			tokens.put(pnum, new String(frame, 10, frame.length - 11, StandardCharsets.UTF_8));
			return login(pnum, user);
		}
		if (user == null) return null;
		if (command >= 13 && command <= 15) return list(command, pnum, user);
		if (command == 16) {
			Map<Long, Integer> read = readDates.computeIfAbsent(pnum, k -> new HashMap<Long, Integer>());
			read.putIfAbsent(buf.getLong(8), now());
		}
		return null;
	}

	private byte[] login(int pnum, String[] u) throws IOException {
		String[] gids = u[13].isEmpty() ? new String[0] : u[13].split(",");
		StringBuilder text = new StringBuilder();
		for (int i = 7; i <= 12; i++) {
			text.append(u[i]).append('`');
		}
		text.append(gids.length).append('`');
		for (int i = 0; i < gids.length; i++) {
			if (i > 0) text.append('|');
			text.append(gids[i]).append(',').append(groups.get(Long.parseLong(gids[i])));
		}
		Integer agreed = agreeDates.get(pnum);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = frame(bytes, 11);
		out.writeLong(Long.parseLong(u[2]));
		out.writeLong(Long.parseLong(u[3]));
		out.writeInt(date(u[4]));
		out.writeInt(agreed != null ? agreed : date(u[5]));
		out.writeByte(agreed != null ? 1 : Integer.parseInt(u[6]));
		out.write(text.toString().getBytes(StandardCharsets.UTF_8));
		return end(bytes);
	}

	private byte[] list(byte command, int pnum, String[] u) throws IOException {
		List<String> gids = Arrays.asList(u[13].split(","));
		String phone = "0" + pnum;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = frame(bytes, command);
		List<String[]> picked = new ArrayList<String[]>();
		for (String[] n : notices) {
			String target = n[2];
			if ((command == 13 && target.equals("all"))
					|| (command == 14 && target.startsWith("group:") && gids.contains(target.substring(6)))
					|| (command == 15 && target.equals("user:" + phone))) {
				picked.add(n);
			}
		}
		picked.sort((a, b) -> Integer.compare(date(b[3]), date(a[3])));	// newest first
		out.writeByte(picked.size());
		for (String[] n : picked) {
			long id = Long.parseLong(n[1]);
			Integer read = readDate(readDates, pnum, id);
			if (read == null) read = readDate(fileReadDates, pnum, id);
			String tname = n[2].startsWith("group:") ? groups.get(Long.parseLong(n[2].substring(6))) : "";
			byte[] text = (tname + "`" + n[4] + "`" + n[5]).getBytes(StandardCharsets.UTF_8);
			out.writeLong(id);
			out.writeInt(date(n[3]));
			out.writeInt(read == null ? 0 : read);
			out.writeByte(0);
			out.writeShort(text.length);
			out.write(text);
		}
		return end(bytes);
	}

	private static Integer readDate(Map<Integer, Map<Long, Integer>> dates, int pnum, long id) {
		Map<Long, Integer> read = dates.get(pnum);
		return read == null ? null : read.get(id);
	}

	/** STX_SERVER, two length bytes filled in by end(), the command */
	private static DataOutputStream frame(ByteArrayOutputStream bytes, int command) throws IOException {
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(5);
		out.writeShort(0);
		out.writeByte(command);
		return out;
	}

	private static byte[] end(ByteArrayOutputStream bytes) {
		bytes.write(3);
		byte[] frame = bytes.toByteArray();
		ByteBuffer.wrap(frame).putShort(1, (short) frame.length);
		return frame;
	}

	private void load() throws IOException {
		users.clear();
		groups.clear();
		notices.clear();
		fileReadDates.clear();
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			String[] f = line.split("\\|", -1);
			if (f[0].equals("group")) {
				groups.put(Long.parseLong(f[1]), f[2]);
			} else if (f[0].equals("user")) {
				users.put(Integer.parseInt(f[1]), f);
			} else if (f[0].equals("notice")) {
				notices.add(f);
			} else if (f[0].equals("read")) {
				fileReadDates.computeIfAbsent(Integer.parseInt(f[1]), k -> new HashMap<Long, Integer>())
					.put(Long.parseLong(f[2]), date(f[3]));
			}
		}
	}

	private static int date(String text) {
		if (text.equals("-")) return 0;
		try {
			return (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime() / 1000);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("date " + text);
		}
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public synchronized String token(String phone) {
		return tokens.get(Integer.parseInt(phone));
	}

	public synchronized Short version(String phone) {
		return versions.get(Integer.parseInt(phone));
	}

	public synchronized byte[] signature(String phone) {
		return signatures.get(Integer.parseInt(phone));
	}

	public synchronized Integer readDate(String phone, long id) {
		return readDate(readDates, Integer.parseInt(phone), id);
	}
}
