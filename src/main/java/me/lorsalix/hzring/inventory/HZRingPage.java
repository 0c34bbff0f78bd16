/*
 * Builds and runs one page of a per-player storage inventory in a Bukkit plugin. The constructor
 * loads the player's record from DataBase.player_map: which slots are unlocked on this page and
 * which stored values it holds. Template then draws the locked-slot filler, the attribute item and
 * the page buttons, ItemStackSet places one display item per stored type, and Listener registers
 * click and close handlers bound to this inventory. Clicks unlock slots by consuming a configured
 * item, store matching items through HZRingAPI, or open a neighbouring page. Each change opens a
 * freshly built page and saves asynchronously; strings and slot numbers come from static tables
 * filled at class load.
 */
package me.lorsalix.hzring.inventory;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.google.common.primitives.Ints;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.lorsalix.hzring.Main;
import me.lorsalix.hzring.api.HZRingAPI;
import me.lorsalix.hzring.data.DataBase;
import me.lorsalix.hzring.unit.Attribute;
import me.lorsalix.hzring.unit.Config;
import me.lorsalix.lib.util.SimpleLogger;
import me.lorsalix.lib.util.handle.ColorUtil;
import me.lorsalix.lib.util.item.ItemUtil;
import me.lorsalix.lib.util.item.MMItem;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Each instance backs one opened view and is never redrawn in place: a refresh or page change
 * builds a new instance, and the old one's listeners stay registered until the close event for its
 * inventory arrives, which Bukkit fires when another inventory is opened over it.
 */
public class HZRingPage {
    /**
     * Decoded text keys used for JSON fields, config paths, lore placeholders and messages; every
     * method reads it by index, so entries must not be reordered.
     */
    private static String[] stringConstants;
    /**
     * Slot numbers, sizes, flags and cipher parameters shared by all methods and by the decoders
     * below.
     */
    private static int[] intConstants;
    static {
        // Must run before initStringConstants, because xorDecode and both decrypt helpers read
        // entries 1, 5 and 17 of this table.
        initIntConstants();
        initStringConstants();
    }

    /**
     * Reference to the shared Config.config, read by Template for the title and button items.
     */
    public YamlConfiguration config;
    /**
     * Reference to Config.space_config, which describes the storage types, the unlock item and the
     * item lookups used on click.
     */
    public YamlConfiguration space_config;
    public Inventory inv;
    public Player player;
    public Attribute attribute;
    public int page;
    /**
     * Page slots in unlock order; ItemStackSet consumes entries while placing items and then
     * rebuilds the full list.
     */
    public List<Integer> number_list;
    /**
     * Copy of this page's unlocked slots, so the click handler must write it back into unlock_json
     * before saving.
     */
    public JSONArray unlock_page = new JSONArray();
    /**
     * player_json is the very object held in player_map, so unlock_json and item_json edits reach
     * the saved record; item_page maps a storage type name to its stored value for this page.
     */
    public JSONObject unlock_json = new JSONObject(), player_json = new JSONObject(), item_json = new JSONObject(), item_page = new JSONObject();
    /**
     * Kept in a field so the close handler can unregister it along with itself.
     */
    private Listener click_listener;



    /**
     * Data is loaded before Template because Template reads unlock_page; Template creates
     * attribute, which ItemStackSet needs; Listener runs last so the handlers compare against the
     * finished inv.
     */
    public HZRingPage(Player player, int page) {
        // storage slots 9 to 44 of the page
        this.number_list = new ArrayList<>(Ints.asList(intConstants[2], intConstants[4], intConstants[6], intConstants[8], intConstants[10], intConstants[12], intConstants[14], intConstants[16], intConstants[18], intConstants[19], intConstants[20], intConstants[21], intConstants[22], intConstants[23], intConstants[24], intConstants[25], intConstants[26], intConstants[27], intConstants[28], intConstants[29], intConstants[30], intConstants[31], intConstants[32], intConstants[33], intConstants[34], intConstants[35], intConstants[36], intConstants[0], intConstants[37], intConstants[38], intConstants[39], intConstants[40], intConstants[41], intConstants[42], intConstants[43], intConstants[44]));
        this.player = player;
        this.config = Config.config;
        this.space_config = Config.space_config;
        this.page = page;
        // With no record every JSON field stays empty: all slots show as locked and ItemStackSet
        // returns at once.
        if(DataBase.player_map.get(player.getName())!=null){
            this.player_json = DataBase.player_map.get(player.getName());
            this.unlock_json=player_json.getJSONObject(stringConstants[0]);
            // Pages are keyed by their number as a string, so page 3 is read from key "3".
            if(unlock_json.getJSONArray(String.valueOf(page))!=null){
                this.unlock_page.addAll(unlock_json.getJSONArray(String.valueOf(page)));
            }
            if(player_json.getJSONObject(stringConstants[1])!=null){
                this.item_json = player_json.getJSONObject(stringConstants[2]);
                if(player_json.getJSONObject(stringConstants[3]).getJSONObject(String.valueOf(page)) != null){
                    this.item_page = player_json.getJSONObject(stringConstants[4]).getJSONObject(String.valueOf(page));
                }
            }
        }
        Template();
        ItemStackSet();
        Listener();
    }

    /**
     * Opening the new page closes this one, so this instance's close handler also unregisters its
     * listeners and queues a second save; the save runs off the main thread.
     */
    public void Refresh(){
        HZRingPage page = new HZRingPage(player, this.page);
        player.openInventory(page.inv);
        Bukkit.getScheduler().runTaskAsynchronously(Main.instance, () -> DataBase.save(player.getName()));
    }

    /**
     * Both handlers filter on equals(inv), so each open page reacts only to events for its own
     * inventory.
     */
    public void Listener(){
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void InventoryCloseEvent(InventoryCloseEvent e){
                if(e.getInventory().equals(inv)){
                    HandlerList.unregisterAll(this);
                    HandlerList.unregisterAll(click_listener);
                    Bukkit.getScheduler().runTaskAsynchronously(Main.instance, () -> DataBase.save(player.getName()));
                }
            }
        }, Main.instance);
        Bukkit.getPluginManager().registerEvents(click_listener = new Listener() {
            @EventHandler
            public void onClick(InventoryClickEvent e){
                if(e.getInventory().equals(inv)){
                    // Raw slots number the whole view, top inventory first and the player's
                    // inventory after it.
                    int slot = e.getRawSlot();
                    ItemStack item = e.getView().getItem(slot);
                    ConfigurationSection sp = space_config.getConfigurationSection(stringConstants[21]);
                    // The cancel flag depends on intConstants[3] being nonzero, the same entry
                    // used below as the item count and the page step, so changing it affects all
                    // three.
                    e.setCancelled(intConstants[3]!=0);
                    // Clicks on empty or air slots fall through and do nothing.
                    if(item != null && !item.getType().equals(Material.AIR)){
                        // a locked slot: pay the unlock item to open the next locked slot
                        if(number_list.contains(slot) && !unlock_page.contains(slot)){
                            // If the configured unlock item cannot be resolved, the click is
                            // ignored without any message.
                            ItemStack check = MMItem.getItem(space_config.getString(stringConstants[22]));
                            if(check == null){
                                return;
                            }
                            if(!player.getInventory().containsAtLeast(check, intConstants[3])){
                                SimpleLogger.sendDef(player, Config.getMessage(stringConstants[23]));
                                return;
                            }
                            // removeItem takes as many items as the resolved stack's own amount.
                            player.getInventory().removeItem(check);
                            // Unlocks the first still-locked entry in number_list order, not the
                            // clicked slot: if the first two entries are unlocked, clicking any
                            // locked slot unlocks the third.
                            for(int current : number_list){
                                if(unlock_page.contains(current)){
                                    continue;
                                }
                                unlock_page.add(current);
                                break;
                            }
                            unlock_json.put(String.valueOf(page), unlock_page);
                            // A player with no record gets a new object holding only the unlock
                            // data.
                            JSONObject json = DataBase.player_map.get(player.getName())==null?new JSONObject():DataBase.player_map.get(player.getName());
                            json.put(stringConstants[24], unlock_json);
                            DataBase.player_map.put(player.getName(), json);
                            SimpleLogger.sendDef(player, Config.getMessage(stringConstants[25]));
                            Refresh();
                        } else if (slot > intConstants[47]) {
                            // clicked in the player's own inventory: store a matching item
                            for(String current : sp.getKeys(intConstants[1]!=0)){
                                // Each storage type key is combined with a suffix to look up its
                                // item; only the item meta is compared, so display name and lore
                                // must match exactly.
                                ItemStack space_item = MMItem.getItem(sp.getString(current + stringConstants[26]));
                                if(space_item!=null){
                                    if(item.getItemMeta().equals(space_item.getItemMeta())){
                                        // The first matching type wins and the loop stops there.
                                        HZRingAPI.addPageItem(HZRingPage.this,current,item);
                                        Refresh();
                                        return;
                                    }
                                }
                            }
                            // Reached only when no configured type matched the clicked item.
                            SimpleLogger.sendDef(player, Config.getMessage(stringConstants[27]));
                        } else if(slot == intConstants[47]){
                            // next page, only once every slot of this page is unlocked
                            if(unlock_page.size() < number_list.size()){
                                SimpleLogger.sendDef(player, Config.getMessage(stringConstants[28]));
                                return;
                            }
                            // The next page number is the current one plus the intConstants[3]
                            // step.
                            HZRingPage page = new HZRingPage(player, HZRingPage.this.page+intConstants[3]);
                            player.openInventory(page.inv);
                        }
                        // previous page
                        if(slot == intConstants[46]){
                            // The page equal to intConstants[3] is treated as the first page and
                            // refuses to go back.
                            if(HZRingPage.this.page == intConstants[3]){
                                SimpleLogger.sendDef(player, Config.getMessage(stringConstants[29]));
                                return;
                            }
                            HZRingPage page = new HZRingPage(player, HZRingPage.this.page - intConstants[3]);
                            player.openInventory(page.inv);
                        }
                        // Every click on a non-empty slot in this inventory ends here.
                        return;
                    }
                }
            }
        }, Main.instance);
    }

    /**
     * Placement follows item_page key order; each placed item takes the current first entry of
     * number_list, which is then removed so the next item lands in the next slot.
     */
    public void ItemStackSet(){
        if(DataBase.player_map.get(player.getName()) == null){return;}
        ConfigurationSection space = space_config.getConfigurationSection(stringConstants[5]);
        for(String inv_name : item_page.keySet()){
            // Types missing from the space config are skipped and use no slot.
            if(!space.getKeys(intConstants[1]!=0).contains(inv_name)){
                continue;
            }
            int volume = HZRingAPI.getPlayerVolume(player,inv_name);
            ItemStack item = ItemUtil.getItemStack(space.getConfigurationSection(inv_name));
            List<String> item_name_list = ColorUtil.replaceColor(space.getStringList(inv_name+stringConstants[6]));
            // total_map is keyed by page, then by type; it is filled by the Attribute built in
            // Template.
            List<String> total_list = attribute.total_map.get(page).get(inv_name);
            String inv_value = item_page.getString(inv_name);
            List<String> lore = new ArrayList<>();
            // A line holding a list marker gets the list lines inserted before it, then the marker
            // is replaced: one line with the name marker and three configured names yields the
            // three names followed by the edited line.
            for(String l : ItemUtil.getLore(item)){
                l=l.replace(stringConstants[7],inv_value);
                l=l.replace(stringConstants[8],String.valueOf(volume));
                if(l.contains(stringConstants[9])){
                    lore.addAll(item_name_list);
                }
                l=l.replace(stringConstants[10],stringConstants[11]);
                if(l.contains(stringConstants[12])){
                    lore.addAll(total_list);
                }
                l=l.replace(stringConstants[13],stringConstants[14]);
                lore.add(l);
            }
            lore= ColorUtil.replaceColor(lore);
            ItemUtil.setLore(item,lore);
            inv.setItem(number_list.get(intConstants[1]), item);
            // The argument is a primitive int, so this calls List.remove(int index), removing by
            // position, not by value.
            number_list.remove(intConstants[1]);
        }
        // Restores the full list, since the click handler checks membership and unlock order
        // against all slots.
        this.number_list= new ArrayList<>(Ints.asList(intConstants[2], intConstants[4], intConstants[6], intConstants[8], intConstants[10], intConstants[12], intConstants[14], intConstants[16], intConstants[18], intConstants[19], intConstants[20], intConstants[21], intConstants[22], intConstants[23], intConstants[24], intConstants[25], intConstants[26], intConstants[27], intConstants[28], intConstants[29], intConstants[30], intConstants[31], intConstants[32], intConstants[33], intConstants[34], intConstants[35], intConstants[36], intConstants[0], intConstants[37], intConstants[38], intConstants[39], intConstants[40], intConstants[41], intConstants[42], intConstants[43], intConstants[44]));
    }

    /**
     * Creates the inventory with the page number substituted into the configured title; unlocked
     * slots are left empty for ItemStackSet to fill.
     */
    public void Template(){
        this.inv = Bukkit.createInventory(null, intConstants[45], ColorUtil.replaceColor(config.getString(stringConstants[15])).replace(stringConstants[16], String.valueOf(page)));
        ItemStack locked = ItemUtil.getItemStack(player,config.getConfigurationSection(stringConstants[17]));
        for(int slot : this.number_list){
            if(unlock_page.contains(slot)){
                continue;
            }
            inv.setItem(slot,locked);
        }
        // Must be created here, before ItemStackSet reads its total_map; its total_list becomes
        // the lore of the attribute item.
        attribute = new Attribute(player);
        ItemStack attribute_item = ItemUtil.getItemStack(config.getConfigurationSection(stringConstants[18]));
        ItemUtil.setLore(attribute_item,this.attribute.total_list);
        inv.setItem(intConstants[9],attribute_item);
        ItemStack previous_page = ItemUtil.getItemStack(config.getConfigurationSection(stringConstants[19]));
        inv.setItem(intConstants[46],previous_page);
        ItemStack next_page = ItemUtil.getItemStack(config.getConfigurationSection(stringConstants[20]));
        inv.setItem(intConstants[47], next_page);
    }

    /**
     * Each entry is decoded once, at class load, by one of the three helpers; a failing decrypt
     * leaves null in its entry.
     */
    private static void initStringConstants() {
        stringConstants = new String[30];
        stringConstants[0] = xorDecode("", "");
        stringConstants[1] = decryptDes("", "");
        stringConstants[2] = decryptDes("", "");
        stringConstants[3] = decryptDes("", "");
        stringConstants[4] = xorDecode("", "");
        stringConstants[5] = decryptString("", "");
        stringConstants[6] = decryptString("", "");
        stringConstants[7] = xorDecode("", "");
        stringConstants[8] = xorDecode("", "");
        stringConstants[9] = decryptString("", "");
        stringConstants[10] = xorDecode("", "");
        stringConstants[11] = decryptString("", "");
        stringConstants[12] = decryptDes("", "");
        stringConstants[13] = decryptString("", "");
        stringConstants[14] = decryptString("", "");
        stringConstants[15] = decryptString("", "");
        stringConstants[16] = xorDecode("", "");
        stringConstants[17] = decryptDes("", "");
        stringConstants[18] = decryptString("", "");
        stringConstants[19] = decryptString("", "");
        stringConstants[20] = xorDecode("", "");
        // strings used by the click listener
        stringConstants[21] = decryptString("", "");
        stringConstants[22] = xorDecode("", "");
        stringConstants[23] = decryptString("", "");
        stringConstants[24] = decryptString("", "");
        stringConstants[25] = decryptString("", "");
        stringConstants[26] = decryptDes("", "");
        stringConstants[27] = xorDecode("", "");
        stringConstants[28] = xorDecode("", "");
        stringConstants[29] = decryptString("", "");
    }

    /**
     * In the mixed expressions, Java binds + and - tighter than &, and & tighter than ^, so each
     * sum is computed before the XOR.
     */
    private static void initIntConstants() {
        intConstants = new int[48];
        intConstants[0] = 11 + 110 - 33 + 47 ^ 162 + 146 - 259 + 114;
        intConstants[1] = (0x15 ^ 0x5e) & ~(0x5d ^ 0x16);
        intConstants[2] = 0x48 ^ 0x68 ^ (0x70 ^ 0x59);
        intConstants[3] = " ".length();
        intConstants[4] = 0x26 ^ 0x2c;
        intConstants[5] = "  ".length();
        intConstants[6] = 0x6f ^ 0x2d ^ (0x72 ^ 0x3b);
        intConstants[7] = "   ".length();
        intConstants[8] = 0xb5 ^ 0xb9;
        intConstants[9] = 0x87 ^ 0x99 ^ (0xae ^ 0xb4);
        intConstants[10] = 0x1d ^ 0x10;
        intConstants[11] = 189 + 141 - 243 + 111 ^ 121 + 123 - 195 + 146;
        intConstants[12] = 0x19 ^ 0x17;
        intConstants[13] = 126 + 30 - 80 + 79 ^ 154 + 45 - 111 + 69;
        intConstants[14] = 0x68 ^ 0x67;
        intConstants[15] = 0x27 ^ 0x20;
        intConstants[16] = 0x9b ^ 0x8b;
        intConstants[17] = 178 + 114 - 155 + 50 ^ 61 + 69 - 7 + 56;
        intConstants[18] = 121 + 111 - 126 + 36 ^ 101 + 21 - -16 + 21;
        intConstants[19] = 0x43 ^ 0x56 ^ (0x5d ^ 0x5a);
        intConstants[20] = 0xb0 ^ 0xa3;
        intConstants[21] = 0x1c ^ 8;
        intConstants[22] = 116 + 144 - 207 + 135 ^ 155 + 33 - 67 + 48;
        intConstants[23] = 0x53 ^ 0x45;
        intConstants[24] = 0x3c ^ 0x2b;
        intConstants[25] = 142 + 19 - 48 + 42 ^ 21 + 44 - -10 + 56;
        intConstants[26] = 0x36 ^ 0x2f;
        intConstants[27] = 18 + 188 - 107 + 91 ^ 3 + 93 - 25 + 93;
        intConstants[28] = 0xb8 ^ 0xa3;
        intConstants[29] = 0x61 ^ 0x28 ^ (0x56 ^ 3);
        intConstants[30] = 150 + 84 - 207 + 124 ^ 73 + 128 - 145 + 82;
        intConstants[31] = 0x5b ^ 0xa ^ (0x21 ^ 0x6e);
        intConstants[32] = 0x23 ^ 0x3c;
        intConstants[33] = 0x32 ^ 0x12;
        intConstants[34] = 0x97 ^ 0xb6;
        intConstants[35] = 0xc9 ^ 0xa5 ^ (0x1e ^ 0x50);
        intConstants[36] = 138 + 116 - 122 + 33 ^ 39 + 69 - 81 + 107;
        intConstants[37] = (0x19 ^ 0x2f) & ~(0xf1 ^ 0xc7) ^ (0xd ^ 0x28);
        intConstants[38] = 0x98 ^ 0xbe;
        intConstants[39] = 129 + 40 - 153 + 162 ^ 76 + 38 - 99 + 134;
        intConstants[40] = 0x6a ^ 0x42;
        intConstants[41] = 0x87 ^ 0xae;
        intConstants[42] = 0x8e ^ 0xa4;
        intConstants[43] = 0x6f ^ 0x35 ^ (0xd7 ^ 0xa6);
        intConstants[44] = 0x71 ^ 0x5d;
        intConstants[45] = 0x58 ^ 0x39 ^ (0x6e ^ 0x39);
        intConstants[46] = 0x87 ^ 0xa2 ^ (0x9e ^ 0x96);
        intConstants[47] = 0x33 ^ 6;
    }

    /**
     * Hashes the key with the named digest, uses the full hash as the cipher key, Base64-decodes
     * the text, decrypts in the mode from intConstants[5], and reads the result as UTF-8; any
     * exception is printed and null returned.
     */
    private static String decryptString(String cipherText, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[5], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String cipherText, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf cuts or pads the hash to intConstants[17] bytes to fit the DES key
            // length.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(keyBytes, intConstants[17]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[5], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with a key character,
     * cycling through the key: with a two-character key, characters 0, 1 and 2 use key characters
     * 0, 1 and 0.
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        // keyIndex and the loop index start from the same table value, so they move in step.
        int keyIndex = intConstants[1];
        char[] keyChars = key.toCharArray();
        char[] encodedChars = encoded.toCharArray();
        int arrayLength = encodedChars.length;
        for (int i = intConstants[1]; i < arrayLength; i++) {
            char ch = encodedChars[i];
            ch ^= keyChars[keyIndex % keyChars.length];
            decoded.append(ch);
            keyIndex++;
        }
        return decoded.toString();
    }
}
