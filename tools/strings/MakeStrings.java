/*
 * Reads "id<TAB>text" lines from a UTF-8 file, skipping blank and '#' lines, and stores each text
 * at its id in an array that grows on demand. It then writes the array length followed by every
 * entry, with input and output paths taken from the arguments or the defaults.
 */
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * Writes the string table read by unnamed.Strings: an int count, then one writeUTF per id.
 * Run from the repository root: java tools/strings/MakeStrings.java
 */
public class MakeStrings {

    public static void main(String[] args) throws Exception {
        String src = args.length > 0 ? args[0] : "tools/strings/String_VN.txt";
        String out = args.length > 1 ? args[1] : "src/main/resources/String_VN.bin";
        // The table starts at 384 slots, so the output always holds at least 384 strings.
        int count = 384;
        String[] table = new String[count];
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(src), "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            int tab = line.indexOf('\t');
            int id = Integer.parseInt(line.substring(0, tab));
            if (id >= count) {
                // The array grows to exactly id + 1 slots; id 400 gives 401.
                String[] bigger = new String[id + 1];
                System.arraycopy(table, 0, bigger, 0, count);
                table = bigger;
                count = id + 1;
            }
            // A repeated id keeps the text from its last line.
            table[id] = line.substring(tab + 1);
        }
        in.close();
        DataOutputStream writer = new DataOutputStream(new FileOutputStream(out));
        writer.writeInt(count);
        for (int i = 0; i < count; i++) {
            // Unset ids are written as empty strings so every later id keeps its position.
            writer.writeUTF(table[i] == null ? "" : table[i]);
        }
        writer.close();
        System.out.println(out + ": " + count + " strings");
    }
}
