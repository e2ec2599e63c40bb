package com.torbevia.bluetooth;

/**
 * The analyzer's GATT attributes and command codes. The app compares characteristic UUIDs with
 * UUID.toString(), so they are lower case. The three UUIDs are this project's own choice; the
 * command codes are those the reply handlers of gattCallBack.TraitementBufferBluetooth expect.
 */
public class KigazGattAttributes {
    /** Written with every request. */
    public static final String ATT_COMMAND = "899b2e36-fb6f-47f0-a328-371e3bf838f9";
    /** Read for the reply, in parts. */
    public static final String ATT_REPONSE = "74155994-d807-439f-9490-dc3819f3b086";
    /** Notifies "reply ready", live values and the device's own requests. */
    public static final String ATT_NOTIFY = "0ae1d438-b11e-48bd-a8d8-7a0d10a67e19";

    /** Most waits of gattCallBack.WaiterBLE, each of TIMOUT_COURT_BLE (20 ms): 2 s. */
    public static int Timer_Commun = 100;

    public enum liste_commande {
        cmd_nbr_combust(0x40),
        cmd_infos_combust(0x41),
        cmd_operateur(0x42),
        cmd_start_online(0x50),
        cmd_stop_online(0x51),
        cmd_infos_element_online(0x52),
        cmd_mes_online(0x53),
        cmd_print(0x54),
        cmd_lecture_pro_perso(0x60),
        cmd_lecture_etape(0x61),
        cmd_lecture_nbr_mesure_etape(0x62),
        cmd_lecture_entete_mesure_etape(0x63),
        cmd_lecture_valeur_etape(0x64),
        cmd_nbr_cli(0x70),
        cmd_nom_cli(0x71),
        cmd_infos_cli(0x72),
        cmd_nbr_chaud(0x78),
        cmd_modele_chaud(0x79),
        cmd_infos_chaud(0x7A),
        cmd_infos_bruleur(0x7B),
        cmd_nbr_inter(0x80),
        cmd_infos_inter(0x81),
        cmd_infos_element_inter(0x82),
        cmd_lecture_info_analyse(0x83),
        cmd_infos_chaudiere_attestation(0x84),
        cmd_attestation_gaz(0x85),
        cmd_attestation_sol(0x86),
        cmd_attestation_liq(0x87),
        cmd_id(0xC6),
        cmd_info_app(0xC7),
        /** Asks for the rest of the reply from the byte given after it; never echoed. */
        cmd_suite_trame(0xFD);

        private final int value;

        liste_commande(int value) {
            this.value = value;
        }

        /** The command byte, unsigned (0 to 255). */
        public int getValue() {
            return value;
        }
    }
}
