/*
 * Handles two subcommands: one reloads the plugin configuration, the other opens the ring
 * inventory page for a player. Message keys and the default target name come from a static string
 * table. It is built once when the class loads and is indexed through a small integer table that
 * must be filled first. The open action runs on the server thread and lets an operator with two
 * arguments aim it at another player by name.
 */
package me.lorsalix.hzring.command;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.lorsalix.hzring.Main;
import me.lorsalix.hzring.inventory.HZRingPage;
import me.lorsalix.hzring.unit.Config;
import me.lorsalix.lib.anntation.command.CommandPart;
import me.lorsalix.lib.command.common.SubCommand;
import me.lorsalix.lib.util.SimpleLogger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CommandMain extends SubCommand {
    private static int[] constants;
    private static String[] decodedStrings;
    /**
     * Base64-decodes the input as UTF-8 text, then XORs each char with a key char at a cycling
     * index that starts at constants[0]. Because of that start index, constants must be set before
     * any call.
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];

        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }

        return String.valueOf(result);
    }
    /**
     * Decrypts Base64 ciphertext with Blowfish under a key hashed from keyStr. On any failure it
     * prints the stack trace and returns null, so a table slot may end up null.
     */
    private static String blowfishDecrypt(String encData, String keyStr) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(keyStr.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private static void initConstants() {
        constants = new int[4];
        constants[0] = (" ".length() ^ (0x57 ^ 0xc)) & (0x1 ^ 0x11 ^ (0x43 ^ 0x9) ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
    }
    private static void initStrings() {
        // Three slots, filled at the indexes held in constants[0], constants[1] and constants[2].
        decodedStrings = new String[constants[3]];
        decodedStrings[constants[0]] = blowfishDecrypt("", "Vanmc");
        decodedStrings[constants[1]] = xorDecode("", "");
        decodedStrings[constants[2]] = xorDecode("", "");
    }
    static {
        // initStrings reads constants for its slot indexes and the XOR start offset, so this order
        // is required.
        initConstants();
        initStrings();
    }
    @CommandPart(describe = "重载配置文件", needAdmin = true,canConsole = true)
    public void reload(){

        Config.LoadConfig();
        SimpleLogger.sendDef(this.sender, Config.getMessage(decodedStrings[constants[0]]));
    }
    @CommandPart(describe = "",args = "",canConsole = true)
    public void open(){

        // Deferred to the main server thread, where Bukkit inventory calls belong.
        Bukkit.getScheduler().runTask(Main.instance,()->{

            Player pl = player;
            String name = decodedStrings[constants[1]];

            // Only an operator giving exactly two arguments can pick a target; args[1] is then
            // looked up among online players.
            if (sender.isOp() && args.length == constants[2]){

                name = args[constants[1]];
                pl = Bukkit.getPlayer(name);
            }

            // Bukkit.getPlayer returns null when no online player matches, so the sender gets the
            // not-found message filled with the name.
            if (isNull(pl)){

                SimpleLogger.sendDef(this.sender,Config.getMessage(decodedStrings[constants[2]]), name);
                return;
            }

            HZRingPage page = new HZRingPage(pl,constants[1]);

            // The current view is closed before the new page opens.
            pl.closeInventory();
            pl.openInventory(page.inv);
        });
    }
    private static boolean isNull(Object tmp){
        return tmp == null;
    }
}
