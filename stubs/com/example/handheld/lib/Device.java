/*
 * Stand-in for the watch maker's SDK that simulates one watch, for Robolectric runs.
 */
package com.example.handheld.lib;

import android.content.Context;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One simulated watch: its link, battery, keys, reader parameters and the tags in its field.
 * Every answer is computed from that state. Commands need the link and throw
 * CommandException(-1) without it, as a watch that does not answer; the inventory commands
 * then do nothing. Callbacks run on the caller's thread.
 */
public class Device {
    private static final int SELECT_ALWAYS = 0;
    private static final int SELECT_OFF = 1;

    private static Device instance;

    private OnConnectionListener connectionListener;
    private OnUHFListener uhfListener;
    private OnBatteryListener batteryListener;
    private OnHandleListener handleListener;

    private boolean switchedOn;
    private boolean linked;
    private boolean inventoryRunning;
    private boolean failInventory;
    private int level;
    private boolean charging;
    private int serial;
    private final List<Tag> field = new ArrayList<>();
    private Params params;
    private Params saved;

    private final String version = "1.0.7";
    private final String rfidVersion = "\u0001" + "5.1.2";
    private final String mcuVersion = "\u0004" + "2.0.3";

    private Device() {
        fresh();
    }

    public static synchronized Device getInstance(Context context) {
        if (instance == null) instance = new Device();
        return instance;
    }

    /** For tests: the one watch starts afresh (on, no link, no tags, factory settings); listeners stay. */
    public static synchronized void reset() {
        if (instance != null) instance.fresh();
    }

    private synchronized void fresh() {
        switchedOn = true;
        linked = false;
        inventoryRunning = false;
        level = 80;
        charging = false;
        field.clear();
        params = new Params();
        saved = params.copy();
    }

    public void setOnConnectionListener(OnConnectionListener listener) {
        connectionListener = listener;
    }

    public void setOnUHFListener(OnUHFListener listener) {
        uhfListener = listener;
    }

    public void setOnBatteryListener(OnBatteryListener listener) {
        batteryListener = listener;
    }

    public void setOnHandleListener(OnHandleListener listener) {
        handleListener = listener;
    }

    /** The simulated watch has no barcode scanner: the listener is never called. */
    public void setOnBarcodeListener(OnBarcodeListener listener) {
    }

    /** The simulated watch never upgrades: the listener is never called. */
    public void setOnUpgradeListener(OnUpgradeListener listener) {
    }

    // ── Link ────────────────────────────────────────────

    /** Starts the link to the watch (any address): onConnecting, then onConnected, or onFailed when it is off. */
    public synchronized boolean connect(String address) {
        connectionListener.onConnecting();
        if (!switchedOn) {
            connectionListener.onFailed();
            return true;
        }
        linked = true;
        connectionListener.onConnected();
        return true;
    }

    public synchronized void disconnect() {
        endLink();
    }

    private void endLink() {
        if (!linked) return;
        linked = false;
        inventoryRunning = false;
        connectionListener.onDisconnected();
    }

    private void link() throws CommandException {
        if (!linked) throw new CommandException(-1);
    }

    // ── Inventory ───────────────────────────────────────

    /** Reports one round; the app sends it again for continuous reading. */
    public synchronized void inventory() {
        if (!linked) return;
        failIfAsked();
        inventoryRunning = true;
        round();
    }

    /** Reports one round, then onInventoryStop. */
    public synchronized void inventoryOnce() {
        if (!linked || inventoryRunning) return;
        failIfAsked();
        round();
        uhfListener.onInventoryStop();
    }

    public synchronized void stopInventory() {
        if (!inventoryRunning) return;
        inventoryRunning = false;
        uhfListener.onInventoryStop();
    }

    private void failIfAsked() {
        if (!failInventory) return;
        failInventory = false;
        throw new IllegalStateException("Inventory command not sent");
    }

    /** onInventory for each tag in the field (only the selected ones in select mode 0). */
    private void round() {
        for (Tag t : field) {
            if (params.selectMode == SELECT_ALWAYS && !selected(t)) continue;
            uhfListener.onInventory(Arrays.copyOfRange(t.banks[1], 2, 4), t.epc(), t.rssi);
        }
    }

    // ── Reader parameters ───────────────────────────────

    public synchronized int getPower() throws CommandException {
        link();
        return params.power;
    }

    public synchronized void setPower(int power) throws CommandException {
        link();
        params.power = power;
    }

    public synchronized int getRegion() throws CommandException {
        link();
        return params.region;
    }

    public synchronized void setRegion(int region) throws CommandException {
        link();
        params.region = region;
    }

    public synchronized int getChannel() throws CommandException {
        link();
        return params.channel;
    }

    public synchronized void setChannel(int channel) throws CommandException {
        link();
        params.channel = channel;
    }

    public synchronized void setFrequencyHopping(boolean hopping) throws CommandException {
        link();
        params.hopping = hopping;
    }

    /** For tests: whether the watch hops (set by setFrequencyHopping). */
    public synchronized boolean isFrequencyHopping() {
        return params.hopping;
    }

    /** A new Query holding the watch's session, target and Q. */
    public synchronized Query getQuery() throws CommandException {
        link();
        Query q = new Query();
        q.setSession(params.session);
        q.setTarget(params.target);
        q.setQ(params.q);
        return q;
    }

    public synchronized void setQuery(Query query) throws CommandException {
        link();
        params.session = query.getSession();
        params.target = query.getTarget();
        params.q = query.getQ();
    }

    public synchronized void setSelectParam(SelectParam param) throws CommandException {
        link();
        params.selectParam = param;
    }

    /** Select mode: 0 = select on inventory and tag operations, 1 = off, 2 = on tag operations. */
    public synchronized void setSelectMode(int mode) throws CommandException {
        link();
        params.selectMode = mode;
    }

    /** For tests: the select mode last set. */
    public synchronized int getSelectMode() {
        return params.selectMode;
    }

    public synchronized void openBuzzer() throws CommandException {
        link();
        params.buzzer = true;
    }

    /** Switches the buzzer off; the simulated watch does not use the argument. */
    public synchronized void closeBuzzer(int value) throws CommandException {
        link();
        params.buzzer = false;
    }

    /** For tests: whether the watch's buzzer is on. */
    public synchronized boolean isBuzzerOpen() {
        return params.buzzer;
    }

    /** Keeps the parameters as the saved ones, which the watch starts with when switched on. */
    public synchronized void saveParameters() throws CommandException {
        link();
        saved = params.copy();
    }

    public synchronized String getVersion() throws CommandException {
        link();
        return version;
    }

    /** The UHF reader's version, led by the byte 0x01. */
    public synchronized String getRfidVersion() throws CommandException {
        link();
        return rfidVersion;
    }

    /** The MCU's version, led by the byte 0x04. */
    public synchronized String getMcuVersion() throws CommandException {
        link();
        return mcuVersion;
    }

    /** {level 0–100, charging 0/1}. */
    public synchronized int[] getBattery() throws CommandException {
        link();
        return new int[] {level, charging ? 1 : 0};
    }

    // ── Tag operations ──────────────────────────────────

    /** Reads count words from address addr of the bank (0 reserved, 1 EPC, 2 TID, 3 USER). */
    public synchronized byte[] readTag(int bank, int addr, int count, byte[] pwd) throws CommandException {
        Tag t = tag();
        boolean secured = secured(t, pwd);
        byte[] mem = t.banks[bank];
        if (addr < 0 || count < 1 || 2 * (addr + count) > mem.length) throw new CommandException(-1);
        // Only the passwords can be read-locked.
        for (int w = addr; bank == 0 && w < addr + count; w++) {
            if (!open(t.locks[area(bank, w)], secured)) throw new CommandException(-1);
        }
        return Arrays.copyOfRange(mem, 2 * addr, 2 * (addr + count));
    }

    /** Writes the first count words of data from address addr of the bank. */
    public synchronized void writeTag(int bank, int addr, int count, byte[] pwd, byte[] data) throws CommandException {
        Tag t = tag();
        boolean secured = secured(t, pwd);
        byte[] mem = t.banks[bank];
        if (addr < 0 || count < 1 || data.length < 2 * count || 2 * (addr + count) > mem.length) {
            throw new CommandException(-1);
        }
        for (int w = addr; w < addr + count; w++) {
            if (!open(t.locks[area(bank, w)], secured)) throw new CommandException(-1);
        }
        System.arraycopy(data, 0, mem, 2 * addr, 2 * count);
        if (bank == 1) t.crc();
    }

    /**
     * Sets the lock of an area (0 kill password, 1 access password, 2 EPC, 3 TID, 4 USER) to
     * type 0 unlock, 1 permanent unlock, 2 lock or 3 permalock. Needs the secured state; an area
     * with a permanent type keeps it.
     */
    public synchronized void lockTag(byte[] pwd, int area, int type) throws CommandException {
        Tag t = tag();
        if (!secured(t, pwd) || area < 0 || area > 4 || type < 0 || type > 3) throw new CommandException(-1);
        if ((t.locks[area] & 1) != 0 && t.locks[area] != type) throw new CommandException(-1);
        t.locks[area] = type;
    }

    /** Kills the tag with its non-zero kill password: it leaves the field for good. */
    public synchronized void killTag(byte[] killPwd) throws CommandException {
        Tag t = tag();
        byte[] kill = Arrays.copyOfRange(t.banks[0], 0, 4);
        if (isZero(kill) || !Arrays.equals(killPwd, kill)) throw new CommandException(-1);
        field.remove(t);
    }

    /** The one tag that answers: the selected one in select mode 0 or 2, else the only one in the field. */
    private Tag tag() throws CommandException {
        link();
        Tag found = null;
        int n = 0;
        for (Tag t : field) {
            if (params.selectMode != SELECT_OFF && !selected(t)) continue;
            found = t;
            n++;
        }
        if (n != 1) throw new CommandException(-1);
        return found;
    }

    private boolean selected(Tag t) {
        SelectParam sp = params.selectParam;
        if (sp == null) return true;
        byte[] mem = t.banks[sp.getMemoryBank()];
        int len = sp.getMaskLength();
        if (sp.getPtr() + len > mem.length) return false;
        return Arrays.equals(Arrays.copyOfRange(mem, sp.getPtr(), sp.getPtr() + len), Arrays.copyOf(sp.getMask(), len));
    }

    /** Secured with the right access password, or with none given to a tag that has none; a wrong one gets no answer. */
    private static boolean secured(Tag t, byte[] pwd) throws CommandException {
        byte[] access = Arrays.copyOfRange(t.banks[0], 4, 8);
        if (isZero(pwd)) return isZero(access);
        if (!Arrays.equals(pwd, access)) throw new CommandException(-1);
        return true;
    }

    /** Lock area of a word: 0 / 1 for the passwords in the reserved bank, else bank + 1. */
    private static int area(int bank, int word) {
        return bank == 0 ? (word < 2 ? 0 : 1) : bank + 1;
    }

    private static boolean open(int lock, boolean secured) {
        return lock < 2 || lock == 2 && secured;
    }

    private static boolean isZero(byte[] b) {
        for (byte x : b) {
            if (x != 0) return false;
        }
        return true;
    }

    // ── For tests and tries ─────────────────────────────

    /** Puts a tag into the field with the given EPC, signal and passwords (8 hex digits each). */
    public synchronized void putTag(String epcHex, int rssi, String killPwdHex, String accessPwdHex) {
        byte[] epc = hex(epcHex);
        Tag t = new Tag(rssi);
        t.banks[0] = hex(killPwdHex + accessPwdHex);
        t.banks[1] = new byte[4 + epc.length];
        t.banks[1][2] = (byte) (epc.length / 2 << 3);
        System.arraycopy(epc, 0, t.banks[1], 4, epc.length);
        t.crc();
        serial++;
        t.banks[2] = new byte[] {(byte) 0xE2, 0, 0, 1, 0, 0, 0, 0, (byte) (serial >> 24), (byte) (serial >> 16), (byte) (serial >> 8), (byte) serial};
        t.banks[3] = new byte[64];
        field.add(t);
    }

    /** Takes the tag with this EPC out of the field. */
    public synchronized void takeTag(String epcHex) {
        byte[] epc = hex(epcHex);
        field.removeIf(t -> Arrays.equals(t.epc(), epc));
    }

    /** The wearer presses a key (trigger keys 131, 132); it reaches the app only over the link. */
    public synchronized void keyDown(int key) {
        if (linked) handleListener.onDown(key);
    }

    public synchronized void keyUp(int key) {
        if (linked) handleListener.onUp(key);
    }

    /** Sets the battery and pushes it over the link. */
    public synchronized void setBattery(int level, boolean charging) {
        this.level = level;
        this.charging = charging;
        if (!linked) return;
        batteryListener.onBattery(level);
        batteryListener.onCharge(charging);
    }

    /** The next inventory command fails to go out over the link (it throws); the link stays. */
    public synchronized void failNextInventory() {
        failInventory = true;
    }

    /** The link drops (out of range); the watch stays on. */
    public synchronized void dropLink() {
        endLink();
    }

    /** Switches the watch off: the link drops and connects fail; unsaved parameters are lost. */
    public synchronized void switchOff() {
        switchedOn = false;
        endLink();
    }

    /** Switches the watch on with its saved parameters. */
    public synchronized void switchOn() {
        if (switchedOn) return;
        switchedOn = true;
        params = saved.copy();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Reader parameters, live or saved. */
    private static class Params implements Cloneable {
        int power = 26;
        int region = 3;
        int channel;
        boolean hopping = true;
        int session;
        int target;
        int q = 4;
        int selectMode = SELECT_OFF;
        SelectParam selectParam;
        boolean buzzer = true;

        Params copy() {
            try {
                return (Params) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A tag: its banks (reserved: kill and access password; EPC: CRC, PC, EPC; TID; USER), its
     * signal and the lock types of its five lock areas. The TID leaves the factory permalocked.
     */
    private static class Tag {
        final byte[][] banks = new byte[4][];
        final int[] locks = {0, 0, 0, 3, 0};
        final int rssi;

        Tag(int rssi) {
            this.rssi = rssi;
        }

        /** The EPC: as many words after the PC as the PC's length field says. */
        byte[] epc() {
            int words = (banks[1][2] & 0xFF) >> 3;
            return Arrays.copyOfRange(banks[1], 4, Math.min(banks[1].length, 4 + 2 * words));
        }

        /** Stores the CRC-16 of PC and EPC in word 0 of the EPC bank. */
        void crc() {
            int crc = 0xFFFF;
            for (int i = 2; i < banks[1].length; i++) {
                crc ^= (banks[1][i] & 0xFF) << 8;
                for (int k = 0; k < 8; k++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
            }
            crc = ~crc & 0xFFFF;
            banks[1][0] = (byte) (crc >> 8);
            banks[1][1] = (byte) crc;
        }
    }
}
