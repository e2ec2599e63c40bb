/*
 * Builds short command frames for a Bluetooth LE device and writes them through the GATT
 * connection held by gattCallBack. Each request method stores its liste_commande code in
 * current_cmd and sets gattCallBack.IS_SCANNING_SERVICES to true. It then loads a characteristic
 * with a byte array whose first byte is that code and whose later bytes are UINT8 indices, and
 * calls writeCharacteristic. Most methods write through writeCaract, so gattCallBack and
 * writeCaract must be assigned before they are called. Three methods take the characteristic as a
 * parameter instead. Many indices are sent one higher than passed while others go as passed, so
 * each layout must match what the device expects.
 */
package com.torbevia.data;

import android.bluetooth.BluetoothGattCharacteristic;

import com.torbevia.bluetooth.KigazGattAttributes.liste_commande;
import com.torbevia.bluetooth.gattCallBack;

public class protocol_comm {

    /**
     * Code of the most recently requested command, overwritten by every request method before it
     * writes; being public, code outside this class can read which request went out last.
     */
    public int current_cmd;
    /**
     * Frame buffer, reallocated by each multi-byte request at the length of its layout; new byte[]
     * leaves every slot after the code at zero until setValue with an offset fills it.
     */
    private byte[] command;
    /**
     * Connection holder shared by all requests: its myGattDevice performs every write and its
     * IS_SCANNING_SERVICES flag is raised before each one, so a null here makes any request throw
     * NullPointerException.
     */
    public gattCallBack gattCallBack;

    public BluetoothGattCharacteristic readCaract;
    /**
     * Default target of most requests; it must be assigned before DemandeImpression or any
     * index-carrying request, since they call setValue on it directly.
     */
    public BluetoothGattCharacteristic writeCaract;
    public BluetoothGattCharacteristic notifyCaract;

    /**
     * Sends whatever value writeCaract holds at the moment of the call, so each caller must load
     * the complete frame with setValue first.
     */
    private void WriteCaract() {
        gattCallBack.IS_SCANNING_SERVICES = true; //indication de l'envoi de la commande

        gattCallBack.myGattDevice.writeCharacteristic(writeCaract);

        gattCallBack.IS_SCANNING_SERVICES = true;
    }

    /**
     * One-byte frame holding only the print code, with no index.
     */
    public void DemandeImpression() {
        gattCallBack.IS_SCANNING_SERVICES = true;
        current_cmd = liste_commande.cmd_print.getValue();
        writeCaract.setValue(new byte[]{(byte) current_cmd});
        this.WriteCaract();
    }
    /**
     * Writes to the characteristic passed in rather than writeCaract and does not go through
     * WriteCaract, so it works even before writeCaract is assigned.
     */
    public void DemandeIdentificationAppareil(BluetoothGattCharacteristic c) {
        gattCallBack.IS_SCANNING_SERVICES = true;
        current_cmd = liste_commande.cmd_id.getValue();
        c.setValue(new byte[]{(byte) current_cmd});
        gattCallBack.myGattDevice.writeCharacteristic(c);

    }
    /**
     * Same one-byte pattern as DemandeIdentificationAppareil, written to the given characteristic
     * with the device-info code.
     */
    public void DemandeInfosAppareil(BluetoothGattCharacteristic c) {
        gattCallBack.IS_SCANNING_SERVICES = true;
        current_cmd = liste_commande.cmd_info_app.getValue();
        c.setValue(new byte[]{(byte) current_cmd});
        gattCallBack.myGattDevice.writeCharacteristic(c);
    }
    /**
     * Two-byte frame [code, index]; the operator index goes as passed, not +1, so index 3 yields
     * [code, 3].
     */
    public void DemandeOperateur(int index) {
        this.current_cmd = liste_commande.cmd_operateur.getValue();

        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[2];
        command[0] = (byte) current_cmd;

        // The array must be set first: setValue with an offset writes into the characteristic's
        // current buffer, so without this step the index byte would go into whatever buffer the
        // previous request left there.
        writeCaract.setValue(command);
        // FORMAT_UINT8 keeps only the low eight bits of the int, so a value of 256 is sent as 0
        // and 300 as 44.
        writeCaract.setValue(index, BluetoothGattCharacteristic.FORMAT_UINT8,1);

        this.WriteCaract();
    }
    /**
     * One-byte query carrying only the fuel-count code.
     */
    public void DemandeNombreCombustibles(){
        gattCallBack.IS_SCANNING_SERVICES = true;
        current_cmd = liste_commande.cmd_nbr_combust.getValue();
        writeCaract.setValue(new byte[]{(byte) current_cmd});
        this.WriteCaract();
    }
    public void DemandeNombreClients(){
        gattCallBack.IS_SCANNING_SERVICES = true;
        current_cmd = liste_commande.cmd_nbr_cli.getValue();
        writeCaract.setValue(new byte[]{(byte) current_cmd});
        this.WriteCaract();
    }
    public void DemandeInfosCombustible(int idx_comb) {
        gattCallBack.IS_SCANNING_SERVICES = true;
        current_cmd = liste_commande.cmd_infos_combust.getValue();

        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[2];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        // Fuel index goes as passed, whereas client indices in the next methods are incremented.
        writeCaract.setValue(idx_comb, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        this.WriteCaract();
    }
    public void DemandeNomClient(int idx_cli) {
        gattCallBack.IS_SCANNING_SERVICES = true;
        current_cmd = liste_commande.cmd_nom_cli.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[2];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        // Client index is sent one higher: idx_cli 0 becomes byte 1, so the device sees client
        // numbers starting at 1; idx_cli 255 becomes 256 and wraps to 0.
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);

        this.WriteCaract();
    }
    public void DemandeInfosClient(int idx_cli) {
        gattCallBack.IS_SCANNING_SERVICES = true;
        current_cmd = liste_commande.cmd_infos_cli.getValue();

        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[2];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        this.WriteCaract();
    }
    /**
     * Boiler count for one client, as the two-byte frame [code, idx_cli+1].
     */
    public void DemandeNombreChaudieres(int idx_cli) {

        current_cmd = liste_commande.cmd_nbr_chaud.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;
        command = new byte[2];
        command[0] = (byte) current_cmd;
        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        this.WriteCaract();
    }
    public void DemandeModeleChaudiere(int idx_cli, int idx_chaud) {

        current_cmd = liste_commande.cmd_modele_chaud.getValue();

        gattCallBack.IS_SCANNING_SERVICES = true;

        // Three bytes: code, client+1, boiler+1; idx_cli 2 and idx_chaud 0 give [code, 3, 1].
        command = new byte[3];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_chaud+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);
        this.WriteCaract();
    }
    public void DemandeInfosChaudiere(int idx_cli, int idx_chaud) {

        current_cmd = liste_commande.cmd_infos_chaud.getValue();

        gattCallBack.IS_SCANNING_SERVICES = true;

        // Same [code, client+1, boiler+1] layout as DemandeModeleChaudiere; only byte 0 differs.
        command = new byte[3];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_chaud+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);

        this.WriteCaract();
    }
    public void DemandeInfosBruleur(int idx_cli, int idx_chaud) {

        current_cmd = liste_commande.cmd_infos_bruleur.getValue();

        gattCallBack.IS_SCANNING_SERVICES = true;

        // Same three-byte layout again, with the burner code in byte 0.
        command = new byte[3];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_chaud+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);

        this.WriteCaract();
    }
    public void DemandeNombreInterventions(int idx_cli, int idx_chaud) {

        current_cmd = liste_commande.cmd_nbr_inter.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[3];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        // The boiler index at byte 2 is also sent +1.
        writeCaract.setValue(idx_chaud+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);

        this.WriteCaract();
    }
    public void DemandeInfosIntervention(int idx_cli, int idx_chaud, int idx_inter) {
        current_cmd = liste_commande.cmd_infos_inter.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[4];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_chaud+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);
        // The intervention index goes as passed while client and boiler are incremented, so
        // arguments (0, 0, 0) give [code, 1, 1, 0].
        writeCaract.setValue(idx_inter, BluetoothGattCharacteristic.FORMAT_UINT8,3);

        this.WriteCaract();
    }
    /**
     * Builds the same frame as DemandeInfosAnalyse for the same three arguments, since both take
     * their code from cmd_lecture_info_analyse.
     */
    public void DemandeInfosComplementIntervention(int idx_cli, int idx_chaud, int idx_inter) {
        current_cmd = liste_commande.cmd_lecture_info_analyse.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[4];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_chaud+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);
        writeCaract.setValue(idx_inter, BluetoothGattCharacteristic.FORMAT_UINT8,3);

        this.WriteCaract();
    }
    public void DemandeLectureProPerso(int id_procedure) {
        current_cmd = liste_commande.cmd_lecture_pro_perso.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        // Two-byte frame [code, id_procedure]; no other index is sent.
        command = new byte[2];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        // The procedure ID is sent as passed here, not +1.
        writeCaract.setValue(id_procedure, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        this.WriteCaract();
    }
    public void DemandeLectureEtapes(int id_procedure, int idx_etape) {

        current_cmd = liste_commande.cmd_lecture_etape.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[3];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        // Procedure byte as passed, step byte +1: id_procedure 2 and idx_etape 0 give [code, 2, 1].
        writeCaract.setValue(id_procedure, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_etape+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);
        this.WriteCaract();

    }
    /**
     * Five-byte frame with mixed offsets: client, boiler and step are +1 and intervention is as
     * passed; (1, 0, 2, 0) gives [code, 2, 1, 2, 1].
     */
    public void DemandeInfosEtape(int idx_cli, int idx_chaud, int idx_inter, int idx_etape) {

        current_cmd = liste_commande.cmd_lecture_nbr_mesure_etape.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[5];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli + 1, BluetoothGattCharacteristic.FORMAT_UINT8, 1);
        writeCaract.setValue(idx_chaud + 1, BluetoothGattCharacteristic.FORMAT_UINT8, 2);
        writeCaract.setValue(idx_inter, BluetoothGattCharacteristic.FORMAT_UINT8, 3);
        writeCaract.setValue(idx_etape + 1, BluetoothGattCharacteristic.FORMAT_UINT8, 4);

        this.WriteCaract();
    }
    public void DemandeLectureEntete(int idx_cli, int idx_chaud, int idx_inter, int idx_etape, int idx_mesure) {

        current_cmd = liste_commande.cmd_lecture_entete_mesure_etape.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[6];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_chaud+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);
        writeCaract.setValue(idx_inter, BluetoothGattCharacteristic.FORMAT_UINT8,3);
        writeCaract.setValue(idx_etape+1, BluetoothGattCharacteristic.FORMAT_UINT8,4);
        // The measure index is +1 here, while DemandeLectureValeursEtape sends it as passed;
        // idx_mesure 0 puts 1 in byte 5 here and 0 there.
        writeCaract.setValue(idx_mesure+1, BluetoothGattCharacteristic.FORMAT_UINT8,5);
        this.WriteCaract();
    }
    public void DemandeLectureValeursEtape(int idx_cli, int idx_chaud, int idx_inter, int idx_etape, int idx_mesure) {

        current_cmd = liste_commande.cmd_lecture_valeur_etape.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[6];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_chaud+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);
        writeCaract.setValue(idx_inter, BluetoothGattCharacteristic.FORMAT_UINT8,3);
        writeCaract.setValue(idx_etape+1, BluetoothGattCharacteristic.FORMAT_UINT8,4);
        // Measure index as passed; the other four bytes follow the same rules as
        // DemandeLectureEntete.
        writeCaract.setValue(idx_mesure, BluetoothGattCharacteristic.FORMAT_UINT8,5);
        this.WriteCaract();
    }
    /**
     * Analysis index in byte 3 goes as passed; client and boiler are incremented, so (0, 0, 2)
     * gives [code, 1, 1, 2].
     */
    public void DemandeInfosAnalyse(int idx_cli, int idx_chaud, int idx_analyse) {
        current_cmd = liste_commande.cmd_lecture_info_analyse.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[4];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_chaud+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);
        writeCaract.setValue(idx_analyse, BluetoothGattCharacteristic.FORMAT_UINT8,3);
        this.WriteCaract();
    }
    /**
     * The element index is incremented like a step index, and only the intervention byte is sent
     * as passed: (0, 0, 1, 0) gives [code, 1, 1, 1, 1].
     */
    public void DemandeInfosElementInter(int idx_cli, int idx_chaud, int idx_inter, int idx_element) {

        current_cmd = liste_commande.cmd_infos_element_inter.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[5];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_chaud+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);
        writeCaract.setValue(idx_inter, BluetoothGattCharacteristic.FORMAT_UINT8,3);
        writeCaract.setValue(idx_element+1, BluetoothGattCharacteristic.FORMAT_UINT8,4);
        this.WriteCaract();
    }
    /**
     * The four attestation requests share one four-byte layout [code, client+1, boiler+1,
     * attestation as passed]; this method and the three after it differ only in byte 0.
     */
    public void DemandeInfosChaudiereAttestation(int idx_cli, int idx_chaud, int idx_attestation) {
        current_cmd = liste_commande.cmd_infos_chaudiere_attestation.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[4];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_chaud+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);
        writeCaract.setValue(idx_attestation, BluetoothGattCharacteristic.FORMAT_UINT8,3);
        this.WriteCaract();
    }
    public void DemandeInfosAttestationGAZ(int idx_cli, int idx_chaud, int idx_attestation) {
        current_cmd = liste_commande.cmd_attestation_gaz.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;


        command = new byte[4];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_chaud+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);
        writeCaract.setValue(idx_attestation, BluetoothGattCharacteristic.FORMAT_UINT8,3);
        this.WriteCaract();
    }
    /**
     * Same layout as the other attestation requests, with the liquid code in byte 0.
     */
    public void DemandeInfosAttestationLIQUIDE(int idx_cli, int idx_chaud, int idx_attestation) {
        current_cmd = liste_commande.cmd_attestation_liq.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[4];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_chaud+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);
        writeCaract.setValue(idx_attestation, BluetoothGattCharacteristic.FORMAT_UINT8,3);
        this.WriteCaract();
    }
    public void DemandeInfosAttestationSOLIDE(int idx_cli, int idx_chaud, int idx_attestation) {
        current_cmd = liste_commande.cmd_attestation_sol.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[4];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        writeCaract.setValue(idx_cli+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_chaud+1, BluetoothGattCharacteristic.FORMAT_UINT8,2);
        writeCaract.setValue(idx_attestation, BluetoothGattCharacteristic.FORMAT_UINT8,3);
        this.WriteCaract();
    }
    /**
     * One-byte frame with no parameters, written through writeCaract.
     */
    public void EcrireStopOnline() {
        current_cmd = liste_commande.cmd_stop_online.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[1];
        command[0] = (byte) current_cmd;

        writeCaract.setValue(command);
        this.WriteCaract();
    }
    /**
     * Writes [code, suite] to the characteristic passed in, not writeCaract, and does not go
     * through WriteCaract; suite goes as passed, keeping only its low eight bits.
     */
    public void DemandeSuiteTrame(BluetoothGattCharacteristic c, int suite) {

        current_cmd = liste_commande.cmd_suite_trame.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[2];
        command[0] = (byte) current_cmd;
        c.setValue(command);
        c.setValue(suite, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        gattCallBack.myGattDevice.writeCharacteristic(c);
    }
    /**
     * Element index +1: idx_element 0 is sent as 1.
     */
    public void DemandeInfosElementOnline(int idx_element) {
        current_cmd = liste_commande.cmd_infos_element_online.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[2];
        command[0] = (byte) current_cmd;
        writeCaract.setValue(command);
        writeCaract.setValue(idx_element+1, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        WriteCaract();
    }
    /**
     * Measure index as passed, unlike the element index in DemandeInfosElementOnline.
     */
    public void DemandeMesureOnline(int idx_mesure) {
        current_cmd = liste_commande.cmd_mes_online.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[2];
        command[0] = (byte) current_cmd;
        writeCaract.setValue(command);
        writeCaract.setValue(idx_mesure, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        WriteCaract();
    }
    public void EcrireStartOnline(int idx_cli, int idx_chaud) {
        current_cmd = liste_commande.cmd_start_online.getValue();
        gattCallBack.IS_SCANNING_SERVICES = true;

        command = new byte[3];
        command[0] = (byte) current_cmd;
        writeCaract.setValue(command);
        // Both indices go as passed, unlike the other client and boiler requests here, which add
        // 1: idx_cli 0 and idx_chaud 0 give [code, 0, 0] here but [code, 1, 1] in
        // DemandeInfosChaudiere.
        writeCaract.setValue(idx_cli, BluetoothGattCharacteristic.FORMAT_UINT8,1);
        writeCaract.setValue(idx_chaud, BluetoothGattCharacteristic.FORMAT_UINT8,2);
        WriteCaract();
    }
}
