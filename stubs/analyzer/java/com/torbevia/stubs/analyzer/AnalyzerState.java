/*
 * Part of the stand-in for the analyzer device, run under Robolectric (see Analyzer): the
 * device's state, read from a data file, and the reply frames computed from it. The default file
 * is analyzer.properties (stubs/analyzer/data, on the test class path); a run names its own with
 * -Danalyzer.data=/path/file. The file's comments describe each key.
 * Encodings are those the app's Data_Scanner reads: strings NUL-terminated ISO-8859-1, numbers
 * big-endian, dates as bytes (day, month, year high, year low[, hour, minute]).
 */
package com.torbevia.stubs.analyzer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

public class AnalyzerState {
    /** System property naming a run's own data file. */
    public static final String DATA_PROPERTY = "analyzer.data";
    /** Error numbers sent in an error frame [0xFF, command, number]. */
    public static final int UNKNOWN_COMMAND = 1, NO_SUCH_RECORD = 2, FRAME_TOO_LONG = 3, BAD_DATA = 4;

    private final Properties data;
    private int probeStatus, autoZero, preheat;
    private List<String[]> session = new ArrayList<>();
    private String[] sessionFuel;
    private final float[] lastSent = new float[256];

    public AnalyzerState(Properties data) {
        this.data = data;
        probeStatus = (int) number(data.getProperty("probe.status", "0"));
        autoZero = (int) number(data.getProperty("probe.autozero", "0"));
        preheat = (int) number(data.getProperty("probe.preheat", "0"));
    }

    /** The file named by -Danalyzer.data, else analyzer.properties from the class path. */
    public static AnalyzerState load() {
        String path = System.getProperty(DATA_PROPERTY);
        try (InputStream in = path != null ? new FileInputStream(path)
                : AnalyzerState.class.getResourceAsStream("/analyzer.properties")) {
            if (in == null)
                throw new IOException("analyzer.properties not on the class path");
            Properties p = new Properties();
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return new AnalyzerState(p);
        } catch (IOException e) {
            throw new IllegalStateException("analyzer data: " + e.getMessage(), e);
        }
    }

    public String get(String key) {
        return data.getProperty(key);
    }

    public synchronized void setProbe(int status, int seconds) {
        probeStatus = status;
        if (status == 2)
            preheat = seconds;
        else
            autoZero = seconds;
    }

    /** The value last streamed for live channel k (1-based). */
    public synchronized float lastSent(int k) {
        return lastSent[k];
    }

    /** One reply frame for a request, or an error frame [0xFF, command, number]. */
    synchronized byte[] reply(byte[] request) {
        int op = request[0] & 0xFF;
        try {
            byte[] frame = build(op, request).out.toByteArray();
            if (frame.length > 255)
                throw new NoRecord(FRAME_TOO_LONG);
            return frame;
        } catch (NoRecord e) {
            return new byte[] {(byte) 0xFF, (byte) op, (byte) e.number};
        } catch (RuntimeException e) {
            System.err.println("analyzer stand-in, command " + Integer.toHexString(op) + ": " + e);
            return new byte[] {(byte) 0xFF, (byte) op, BAD_DATA};
        }
    }

    /** One round of live values at time t (seconds): [0x53, k, value] for k = 1..n. */
    synchronized List<byte[]> liveRound(double t) {
        List<byte[]> round = new ArrayList<>();
        for (int k = 1; k <= session.size(); k++) {
            lastSent[k] = (float) channelValue(session.get(k - 1), t, sessionFuel);
            round.add(new Frame().u8(0x53).u8(k).f32(lastSent[k]).out.toByteArray());
        }
        return round;
    }

    private Frame build(int op, byte[] r) {
        Frame f = new Frame().u8(op);
        switch (op) {
            case 0xC6: // identification
                return f.str(text("model")).str(text("serial")).f32(number(text("firmware")))
                        .s16((int) number(text("build")));
            case 0xC7: // device information
                return f.s32((int) number(text("product.code"))).u8((int) number(text("norme")))
                        .u8((int) number(text("uni10845")));
            case 0x42: // operator
                return f.u8(0).str(text("operator"));
            case 0x40: // number of fuels
                return f.u8(count("fuel."));
            case 0x41: { // one fuel, 0-based
                String[] fuel = record("fuel." + (arg(r, 1) + 1));
                return f.u8(integer(fuel[0])).u8(integer(fuel[1])).str(fuel[2]);
            }
            case 0x70: // number of customers
                return f.u8(count("customer."));
            case 0x71: { // civility and name
                String[] c = record("customer." + arg(r, 1));
                return f.u8(integer(c[0])).str(c[1]);
            }
            case 0x72: { // address
                String[] c = record("customer." + arg(r, 1));
                return f.str(c[2]).str(c[3]).str(c[4]).str(c[5]);
            }
            case 0x78: // boilers of a customer
                record("customer." + arg(r, 1));
                return f.u8(count("boiler." + arg(r, 1) + "."));
            case 0x79: // boiler model
                return f.u8(0).str(boiler(r)[0]);
            case 0x7A: { // boiler
                String[] b = boiler(r);
                int fitting = integer(b[10]) & ~1 | (get(boilerKey("burner.", r)) != null ? 1 : 0);
                return f.str(b[1]).str(b[2]).f32(number(b[3])).date(b[4]).u8(integer(b[5]) - 1)
                        .str(b[6]).str(b[7]).str(b[8]).str(b[9]).u8(fitting);
            }
            case 0x7B: { // burner
                String[] b = record(boilerKey("burner.", r));
                return f.date(b[0]).str(b[1]).str(b[2]);
            }
            case 0x80: { // interventions of a boiler: ids of all, then of those not done
                boiler(r);
                List<Integer> all = new ArrayList<>(), pending = new ArrayList<>();
                for (int k = 1; get(boilerKey("intervention.", r) + "." + k) != null; k++) {
                    String[] i = record(boilerKey("intervention.", r) + "." + k);
                    all.add(integer(i[0]));
                    if (integer(i[2]) == 0)
                        pending.add(integer(i[0]));
                }
                f.u8(all.size());
                for (int id : all)
                    f.u8(id);
                f.u8(pending.size());
                for (int id : pending)
                    f.u8(id);
                return f;
            }
            case 0x81: { // intervention summary; one not done has no date (all zero)
                String[] i = intervention(r);
                f.u8(integer(i[1])).u8(integer(i[2]));
                if (integer(i[2]) == 0)
                    f.s32(0).s16(0);
                else
                    f.dateTime(i[3]);
                return f.s32(integer(i[4])).str(i[5]).u8(integer(i[7]));
            }
            case 0x83: { // analysis of an intervention: measure group, number of measures
                String[] i = intervention(r);
                return f.u8(integer(i[6])).u8(0).u8(channels(integer(i[6])).size());
            }
            case 0x82: { // one stored measure
                String[] i = intervention(r);
                String[] ch = item(channels(integer(i[6])), arg(r, 4));
                return header(f, ch).f32(channelValue(ch, seconds(i[3]), boilerFuel(r)));
            }
            case 0x84: { // attestation header
                String[] a = attestation(r);
                return f.u8(integer(a[0])).u8(integer(a[1])).u8(integer(a[2])).date(a[3]);
            }
            case 0x85: // gas attestation
            case 0x86: // solid fuel attestation
            case 0x87: { // liquid fuel attestation
                String[] a = attestation(r);
                double t = seconds(intervention(r)[3]);
                String[] fuel = boilerFuel(r);
                f.s16(integer(a[4]));
                for (String q : "TFLUE CO2 O2 CO DRAUGHT EFF".split(" "))
                    f.f32(value(q, t, fuel));
                // the efficiency's reference, then evaluation and reference of NOx (solid: dust, COV)
                for (int k = 9; k < (op == 0x86 ? 14 : 12); k++)
                    f.f32(number(a[k]));
                if (op == 0x87)
                    f.str(a[6]).f32(number(a[7])).u8(integer(a[8]));
                return f.s32(integer(a[5]));
            }
            case 0x60: // number of steps of a procedure
                return f.u8(count("procedure." + arg(r, 1) + "."));
            case 0x61: { // one step
                String[] s = record("procedure." + arg(r, 1) + "." + arg(r, 2));
                return f.u8(integer(s[0])).u8(integer(s[1])).s16(integer(s[2])).s16(integer(s[3]))
                        .u8(integer(s[4]));
            }
            case 0x62: // number of measures of a step
                return f.u8(channels(integer(step(r)[0])).size());
            case 0x63: // header of a step's measure
                return header(f, item(channels(integer(step(r)[0])), arg(r, 5)));
            case 0x64: { // values of a step's measures, taken at the step's time (cycle byte 5: interval s later each)
                String[] s = step(r);
                List<String[]> chs = channels(integer(s[0]));
                double t = seconds(intervention(r)[3]) + (arg(r, 4) - 1) * number(s[3]) + arg(r, 5) * number(s[2]);
                String[] fuel = boilerFuel(r);
                f.u8(chs.size());
                for (String[] ch : chs)
                    f.f32(channelValue(ch, t, fuel));
                return f;
            }
            case 0x50: { // start of a live measure: number of channels, auto-zero, probe status
                List<String[]> chs = channels(arg(r, 1));
                if (chs.isEmpty())
                    throw new NoRecord(NO_SUCH_RECORD);
                session = chs;
                sessionFuel = get("fuel." + (arg(r, 2) + 1)) != null ? record("fuel." + (arg(r, 2) + 1))
                        : get("fuel.1") != null ? record("fuel.1") : null;
                int wait = probeStatus == 2 ? preheat : arg(r, 1) == 128 ? autoZero : 0;
                return f.u8(chs.size()).s16(wait).u8(probeStatus);
            }
            case 0x52: // one live channel
                return header(f, item(session, arg(r, 1)));
            case 0x53: { // one live value
                String[] ch = item(session, arg(r, 1));
                return f.u8(arg(r, 1)).f32(channelValue(ch, System.currentTimeMillis() / 1000.0, sessionFuel));
            }
            case 0x51: // stop
                return f.u8(0);
            case 0x54: // print
                return f;
            default:
                throw new NoRecord(UNKNOWN_COMMAND);
        }
    }

    // ---------------------------------------------------------------- records

    private String text(String key) {
        String v = get(key);
        if (v == null)
            throw new IllegalArgumentException("missing key " + key);
        return v;
    }

    private int count(String prefix) {
        int n = 0;
        while (get(prefix + (n + 1)) != null)
            n++;
        return n;
    }

    private String[] record(String key) {
        String v = get(key);
        if (v == null)
            throw new NoRecord(NO_SUCH_RECORD);
        return v.split(";", -1);
    }

    private static int arg(byte[] r, int i) {
        if (i >= r.length)
            throw new NoRecord(NO_SUCH_RECORD);
        return r[i] & 0xFF;
    }

    private static String boilerKey(String kind, byte[] r) {
        return kind + arg(r, 1) + "." + arg(r, 2);
    }

    private String[] boiler(byte[] r) {
        return record(boilerKey("boiler.", r));
    }

    /** The fuel of the boiler a request names. */
    private String[] boilerFuel(byte[] r) {
        return record("fuel." + integer(boiler(r)[5]));
    }

    /** The intervention whose id is byte 3 of the request. */
    private String[] intervention(byte[] r) {
        return record(interventionKey(r));
    }

    private String interventionKey(byte[] r) {
        String prefix = boilerKey("intervention.", r) + ".";
        for (int k = 1; get(prefix + k) != null; k++)
            if (integer(record(prefix + k)[0]) == arg(r, 3))
                return prefix + k;
        throw new NoRecord(NO_SUCH_RECORD);
    }

    private String[] attestation(byte[] r) {
        return record(interventionKey(r).replace("intervention.", "attestation."));
    }

    /** Step byte 4 of the procedure of the intervention a request names. */
    private String[] step(byte[] r) {
        return record("procedure." + integer(intervention(r)[7]) + "." + arg(r, 4));
    }

    /** The channels of a measure (group code 128, 130, ...). */
    private List<String[]> channels(int measure) {
        List<String[]> list = new ArrayList<>();
        for (int k = 1; get("channel." + measure + "." + k) != null; k++)
            list.add(record("channel." + measure + "." + k));
        return list;
    }

    private static String[] item(List<String[]> list, int oneBased) {
        if (oneBased < 1 || oneBased > list.size())
            throw new NoRecord(NO_SUCH_RECORD);
        return list.get(oneBased - 1);
    }

    /** Measure code, name, unit, decimals. */
    private static Frame header(Frame f, String[] ch) {
        return f.u8(integer(ch[0])).str(ch[1]).u8(integer(ch[2])).u8(integer(ch[3]));
    }

    private static int integer(String s) {
        return (int) number(s);
    }

    private static double number(String s) {
        return Double.parseDouble(s.trim());
    }

    private static double seconds(String dateTime) {
        return parse(dateTime).getTimeInMillis() / 1000.0;
    }

    private static Calendar parse(String date) {
        String d = date.trim();
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat(d.length() > 10 ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy", Locale.ROOT).parse(d));
            return c;
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date " + d);
        }
    }

    // ---------------------------------------------------------------- the process

    /** A channel's value at time t, rounded to its decimals. */
    private double channelValue(String[] ch, double t, String[] fuel) {
        double scale = Math.pow(10, integer(ch[3]));
        return Math.round(value(ch[4].trim(), t, fuel) * scale) / scale;
    }

    /**
     * A quantity at time t (seconds): a signal of the file (base; amplitude; period s; noise),
     * the difference "A-B" of two quantities, or one computed with the fuel's figures (CO2max,
     * Siegert A2 and B, water vapour fraction at lambda 1).
     */
    double value(String q, double t, String[] fuel) {
        String signal = get("signal." + q);
        if (signal != null) {
            String[] s = signal.split(";");
            double noise = new Random(Double.doubleToLongBits(t) * 31 + q.hashCode()).nextGaussian();
            return number(s[0]) + number(s[1]) * Math.sin(2 * Math.PI * t / number(s[2])) + number(s[3]) * noise;
        }
        int minus = q.indexOf('-');
        if (minus > 0)
            return value(q.substring(0, minus), t, fuel) - value(q.substring(minus + 1), t, fuel);
        if (fuel == null)
            throw new IllegalArgumentException(q + " needs a fuel");
        double o2Rest = 20.9 - value("O2", t, fuel);
        switch (q) {
            case "CO2":
                return number(fuel[3]) * o2Rest / 20.9;
            case "LAMBDA":
                return 20.9 / o2Rest;
            case "LOSS":
                return (value("TFLUE", t, fuel) - value("TAMB", t, fuel)) * (number(fuel[4]) / o2Rest + number(fuel[5]));
            case "EFF":
                return 100 - value("LOSS", t, fuel);
            case "COREF":
                return value("CO", t, fuel) * (20.9 - 3) / o2Rest;
            case "DEWPT": { // Magnus formula, water vapour diluted by the excess air
                double m = Math.log(number(fuel[6]) * o2Rest / 20.9 * 101325 / 611.2);
                return 243.12 * m / (17.62 - m);
            }
            default:
                throw new IllegalArgumentException("no signal or quantity " + q);
        }
    }

    // ---------------------------------------------------------------- encoding

    private static final class NoRecord extends RuntimeException {
        final int number;

        NoRecord(int number) {
            this.number = number;
        }
    }

    private static final class Frame {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Frame u8(int v) {
            out.write(v);
            return this;
        }

        Frame s16(int v) {
            return u8(v >> 8).u8(v);
        }

        Frame s32(int v) {
            return s16(v >> 16).s16(v);
        }

        Frame f32(double v) {
            return s32(Float.floatToIntBits((float) v));
        }

        Frame str(String s) {
            byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
            out.write(b, 0, b.length);
            return u8(0);
        }

        Frame date(String s) {
            Calendar c = parse(s);
            return u8(c.get(Calendar.DAY_OF_MONTH)).u8(c.get(Calendar.MONTH) + 1).s16(c.get(Calendar.YEAR));
        }

        Frame dateTime(String s) {
            Calendar c = parse(s);
            return date(s).u8(c.get(Calendar.HOUR_OF_DAY)).u8(c.get(Calendar.MINUTE));
        }
    }
}
