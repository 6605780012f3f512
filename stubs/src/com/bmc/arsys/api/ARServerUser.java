/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A user's session with a server of the file store: the folder named as the server under the
 * system property arsys.store (default stubs/servers). users.properties there holds user=password;
 * each form is a folder with a file "fields" (id;name;type[;enum labels]) and one
 * ENTRYID.properties per entry (field id = stored value), its attachments beside it as
 * ENTRYID.FIELDID. A view is a link to its form's folder.
 */
public class ARServerUser {
	private static final Pattern TOKEN = Pattern.compile("\\s*(?:('[^']*'|\"[^\"]*\"|\\$NULL\\$|!=|[=<>()]|[\\w.+-]+)|(\\S))");
	/** Last access per server/user in this process, for getListUser. */
	private static final Map<String, Long> LAST_ACCESS = new ConcurrentHashMap<>();

	private String server;
	private int port;
	private String user;
	private String password;
	private List<StatusInfo> lastStatus = List.of();

	public void setServer(String server) {
		this.server = server;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The error of the last call, empty after a success. */
	public List<StatusInfo> getLastStatus() {
		return lastStatus;
	}

	public void login() throws ARException {
		home();
	}

	public void verifyUser() throws ARException {
		home();
	}

	/** Nothing is held open between calls. */
	public void logout() {
	}

	public String getServerInfoStr() {
		return server + ":" + port;
	}

	public String getServerVersion() {
		return "file store stand-in";
	}

	public List<UserInfo> getListUser(int userListType) throws ARException {
		home();
		List<UserInfo> users = new ArrayList<>();
		LAST_ACCESS.forEach((key, seconds) -> {
			if (key.startsWith(server + "/")) {
				users.add(new UserInfo(key.substring(server.length() + 1), new Timestamp(seconds)));
			}
		});
		return users;
	}

	public List<Field> getListFieldObjects(String formName) throws ARException {
		List<Field> fields = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(form(formName).resolve("fields"))) {
				String[] part = line.split(";");
				int id = Integer.parseInt(part[0]);
				DataType type = DataType.valueOf(part[2]);
				fields.add(type == DataType.CHAR ? new CharacterField(id, part[1])
						: type == DataType.TIME ? new DateTimeField(id, part[1])
						: new Field(id, part[1], type, part.length > 3 ? List.of(part[3].split(",")) : List.of()));
			}
		} catch (IOException e) {
			throw fail("Cannot read form", formName);
		}
		return fields;
	}

	public List<Integer> getListField(String formName, int fieldType, long changedSince) throws ARException {
		List<Integer> ids = new ArrayList<>();
		for (Field field : getListFieldObjects(formName)) {
			ids.add(field.getFieldID());
		}
		return ids;
	}

	public Field getField(String formName, int fieldId) throws ARException {
		return field(getListFieldObjects(formName), fieldId, formName);
	}

	/** The entry with a Value for each of fieldIds (all fields for null), or null if there is none. */
	public Entry getEntry(String formName, String entryId, int[] fieldIds) throws ARException {
		for (Entry entry : getListEntryObjects(formName, null, 0, 0, null, fieldIds, false, null)) {
			if (entry.getEntryId().equals(entryId)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Matching entries in entry id order, then sorted by sortList; nMatches counts them all, and
	 * maxRetrieve of them (0 = all) from firstRetrieve on are returned.
	 */
	public List<Entry> getListEntryObjects(String formName, QualifierInfo qualifier, int firstRetrieve,
			int maxRetrieve, List<SortInfo> sortList, int[] fieldIds, boolean useLocale, OutputInteger nMatches)
			throws ARException {
		List<Field> fields = getListFieldObjects(formName);
		List<Entry> found = new ArrayList<>();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(form(formName), "*.properties")) {
			for (Path file : files) {
				Properties stored = read(file);
				Entry entry = new Entry();
				entry.entryId = entryId(file);
				for (Field field : fields) {
					entry.put(field.getFieldID(), new Value(typed(field, stored.getProperty("" + field.getFieldID()))));
				}
				if (qualifier == null || qualifier.matches(entry)) {
					found.add(entry);
				}
			}
		} catch (IOException e) {
			throw fail("Cannot read form", formName);
		}
		found.sort(Comparator.comparing(Entry::getEntryId));
		for (int i = sortList == null ? -1 : sortList.size() - 1; i >= 0; i--) {
			SortInfo sort = sortList.get(i);
			int id = field(fields, sort.fieldId, formName).getFieldID();
			Comparator<Entry> order = (a, b) -> QualifierInfo.compare(a.get(id).getValue(), b.get(id).getValue());
			found.sort(sort.order == 2 ? order.reversed() : order);
		}
		if (nMatches != null) {
			nMatches.value = found.size();
		}
		int first = Math.min(firstRetrieve, found.size());
		List<Entry> page = new ArrayList<>(
				found.subList(first, maxRetrieve == 0 ? found.size() : Math.min(found.size(), first + maxRetrieve)));
		if (fieldIds != null) {
			Set<Integer> wanted = new HashSet<>();
			for (int id : fieldIds) {
				wanted.add(field(fields, id, formName).getFieldID());
			}
			for (Entry entry : page) {
				entry.keySet().retainAll(wanted);
			}
		}
		return page;
	}

	/** Stores a new entry with the next entry id, Submit Date and Modified Date; numbers incidents. */
	public String createEntry(String formName, Entry entry) throws ARException {
		Path dir = form(formName);
		long last = 0;
		boolean helpDesk;
		try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.properties")) {
			for (Path file : files) {
				last = Math.max(last, Long.parseLong(entryId(file)));
			}
			helpDesk = dir.toRealPath().endsWith("HPD:Help Desk");
		} catch (IOException e) {
			throw fail("Cannot read form", formName);
		}
		String id = String.format("%015d", last + 1);
		Properties stored = merge(formName, new Properties(), entry);
		stored.setProperty("3", String.valueOf(now()));
		if (helpDesk) {
			stored.setProperty("1000000161", "INC" + id.substring(3));
		}
		save(dir.resolve(id + ".properties"), stored);
		return id;
	}

	/** Merges the given fields into the entry and stamps its Modified Date. */
	public void setEntry(String formName, String entryId, Entry entry, Timestamp getTime, int mergeOption)
			throws ARException {
		Path file = form(formName).resolve(entryId + ".properties");
		if (!Files.isRegularFile(file)) {
			throw fail("Entry does not exist", formName + " " + entryId);
		}
		save(file, merge(formName, read(file), entry));
	}

	public void getEntryBlob(String formName, String entryId, int fieldId, String filePath) throws ARException {
		try {
			Files.copy(form(formName).resolve(entryId + "." + fieldId), Paths.get(filePath),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw fail("Cannot get attachment", formName + " " + entryId + " " + fieldId + ": " + e);
		}
	}

	public QualifierInfo parseQualification(String formName, String qualification) throws ARException {
		return parseQualification(qualification, getListFieldObjects(formName), null, 0);
	}

	/**
	 * Understands 'Field Name' compared by =, !=, < or > with another field, "text", a number or
	 * $NULL$, joined by AND, in parentheses.
	 */
	public QualifierInfo parseQualification(String qualification, List<Field> fields, List<Field> remoteFields,
			int context) throws ARException {
		home();
		Deque<String> tokens = new ArrayDeque<>();
		Matcher matcher = TOKEN.matcher(qualification);
		while (matcher.find()) {
			if (matcher.group(2) != null) {
				throw fail("Syntax error in qualification", qualification);
			}
			tokens.add(matcher.group(1));
		}
		QualifierInfo qualifier = and(tokens, fields);
		if (!tokens.isEmpty()) {
			throw fail("Syntax error in qualification", qualification);
		}
		return qualifier;
	}

	/** Writes each form's name and fields (id, name, type) as XML; only forms are served. */
	public void exportDefToFile(List<StructItemInfo> items, boolean asXml, String displayTag, int vuiType,
			WorkflowLockInfo lockInfo, String fileName, boolean overwrite) throws ARException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<definitions>\n");
		for (StructItemInfo item : items) {
			xml.append(" <form name=").append(attribute(item.name)).append(">\n");
			for (Field field : getListFieldObjects(item.name)) {
				xml.append("  <field id=\"").append(field.getFieldID()).append("\" name=").append(attribute(field.getName()))
						.append(" type=\"").append(field.getDataType()).append("\"/>\n");
			}
			xml.append(" </form>\n");
		}
		Path file = Paths.get(fileName);
		if (!overwrite && Files.exists(file)) {
			throw fail("File exists", fileName);
		}
		try {
			Files.writeString(file, xml.append("</definitions>\n"));
		} catch (IOException e) {
			throw fail("Cannot write file", fileName);
		}
	}

	private QualifierInfo and(Deque<String> tokens, List<Field> fields) throws ARException {
		QualifierInfo qualifier = comparison(tokens, fields);
		while ("AND".equals(tokens.peek())) {
			tokens.pop();
			qualifier = new QualifierInfo("AND", qualifier, comparison(tokens, fields));
		}
		return qualifier;
	}

	private QualifierInfo comparison(Deque<String> tokens, List<Field> fields) throws ARException {
		if ("(".equals(tokens.peek())) {
			tokens.pop();
			QualifierInfo qualifier = and(tokens, fields);
			if (!")".equals(tokens.poll())) {
				throw fail("Syntax error in qualification", "missing )");
			}
			return qualifier;
		}
		Object left = side(tokens.poll(), fields);
		String operator = tokens.poll();
		if (operator == null || !operator.matches("!?=|<|>")) {
			throw fail("Syntax error in qualification", "operator " + operator);
		}
		Object right = side(tokens.poll(), fields);
		if (left instanceof Field && !(right instanceof Field)) {
			right = typed((Field) left, right);
		} else if (right instanceof Field && !(left instanceof Field)) {
			left = typed((Field) right, left);
		}
		return new QualifierInfo(operator, left, right);
	}

	/** A field by its quoted name, a text without its quotes, or null for $NULL$. */
	private Object side(String token, List<Field> fields) throws ARException {
		if (token == null || token.matches("[()=<>]|!=|AND")) {
			throw fail("Syntax error in qualification", "at " + token);
		}
		if (token.startsWith("'")) {
			String name = token.substring(1, token.length() - 1);
			for (Field field : fields) {
				if (field.getName().equals(name)) {
					return field;
				}
			}
			throw fail("Field does not exist on form", name);
		}
		if (token.startsWith("\"")) {
			return token.substring(1, token.length() - 1);
		}
		return token.equals("$NULL$") ? null : token;
	}

	/**
	 * A value as the field keeps it: empty text is null, enums take labels or indexes, date-times
	 * seconds or M/d/yyyy h:mm:ss AM/PM text.
	 */
	private Object typed(Field field, Object value) throws ARException {
		if (value == null || value instanceof Timestamp) {
			return value;
		}
		String text = value.toString();
		if (text.isEmpty()) {
			return null;
		}
		try {
			switch (field.getDataType()) {
			case ENUM:
				return field.labels.contains(text) ? field.labels.indexOf(text) : Integer.valueOf(text);
			case INTEGER:
				return Integer.valueOf(text);
			case TIME:
				return new Timestamp(text.matches("\\d+") ? Long.parseLong(text)
						: new SimpleDateFormat("M/d/yyyy h:mm:ss a").parse(text).getTime() / 1000);
			default:
				return text;
			}
		} catch (NumberFormatException | ParseException e) {
			throw fail("Invalid value for field", field.getName() + ": " + text);
		}
	}

	private Properties merge(String formName, Properties stored, Entry entry) throws ARException {
		List<Field> fields = getListFieldObjects(formName);
		for (Map.Entry<Integer, Value> value : entry.entrySet()) {
			Object typed = typed(field(fields, value.getKey(), formName), value.getValue().getValue());
			if (typed == null) {
				stored.remove("" + value.getKey());
			} else {
				stored.setProperty("" + value.getKey(), typed.toString());
			}
		}
		return stored;
	}

	private void save(Path file, Properties stored) throws ARException {
		stored.setProperty("6", String.valueOf(now()));
		stored.remove("1");
		try (Writer out = Files.newBufferedWriter(file)) {
			stored.store(out, null);
		} catch (IOException e) {
			throw fail("Cannot write entry", file.toString());
		}
	}

	/** The stored entry; its id is the file's name, and with no Submit Date it takes the file's time. */
	private Properties read(Path file) throws ARException {
		try {
			Properties stored = load(file);
			stored.setProperty("1", entryId(file));
			stored.putIfAbsent("3", String.valueOf(Files.getLastModifiedTime(file).toMillis() / 1000));
			return stored;
		} catch (IOException e) {
			throw fail("Cannot read entry", file.toString());
		}
	}

	private static Properties load(Path file) throws IOException {
		Properties properties = new Properties();
		try (Reader in = Files.newBufferedReader(file)) {
			properties.load(in);
		}
		return properties;
	}

	private static String entryId(Path file) {
		String name = file.getFileName().toString();
		return name.substring(0, name.length() - ".properties".length());
	}

	private Field field(List<Field> fields, int fieldId, String formName) throws ARException {
		for (Field field : fields) {
			if (field.getFieldID() == fieldId) {
				return field;
			}
		}
		throw fail("Field does not exist on form", formName + " " + fieldId);
	}

	private Path form(String formName) throws ARException {
		Path dir = home().resolve(formName);
		if (!Files.isRegularFile(dir.resolve("fields"))) {
			throw fail("Form does not exist on server", formName);
		}
		return dir;
	}

	/** Checks user and password, as the first use of a session logs in, and gives the server's folder. */
	private Path home() throws ARException {
		Path dir = Paths.get(System.getProperty("arsys.store", "stubs/servers"), server);
		String known;
		try {
			known = load(dir.resolve("users.properties")).getProperty(String.valueOf(user));
		} catch (IOException e) {
			throw fail("Cannot establish a network connection to the AR System server", server);
		}
		if (known == null || !known.equals(password)) {
			throw fail("Authentication failed", user);
		}
		lastStatus = List.of();
		LAST_ACCESS.put(server + "/" + user, now());
		return dir;
	}

	private ARException fail(String text, String appendedText) {
		ARException e = new ARException(text, appendedText);
		lastStatus = e.status;
		return e;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String attribute(String text) {
		return '"' + text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + '"';
	}
}
