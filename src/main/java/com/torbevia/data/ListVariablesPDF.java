package com.torbevia.data;

/**
 * Report variables are grouped between idx_min_* and idx_max_* markers: client, chaudiere,
 * bruleur, gicleur, kigaz, mesures, procedures and intervention. Each marker pair brackets its
 * group, so a new variable must go strictly between its group's markers.
 */
public enum ListVariablesPDF
{
    /**
     * DEFAULT holds ordinal 0 and belongs to no group.
     */
    DEFAULT,
    idx_min_client,
    ADRESSECLIENT,
    CPCLIENT,
    VILLECLIENT,
    NOMCLIENT,
    PRENOMCLIENT,
    idx_max_client,
    idx_min_chaudiere,
    ADRESSECHAUDIERE,
    LOCALCHAUDIERE,
    MARQUE,
    MODELE,
    ENERGIE,
    EVACUATION,
    NUMSERIE,
    DATESERVICECHAUDIERE,
    PUISSANCE,
    DATEENTRETIEN,
    DATERAMONAGE,
    idx_max_chaudiere,
    idx_min_bruleur,
    DATESERVICEBRULEUR,
    MARQUEBRULEUR,
    MODELEBRULEUR,
    idx_max_bruleur,
    idx_min_gicleur,
    TYPEGICLEUR,
    PRESSIONGICLEUR,
    idx_max_gicleur,
    idx_min_kigaz,
    MARQUEKIGAZ,
    REFERENCEKIGAZ,
    idx_max_kigaz,
    /**
     * This is the largest group. Its UNI_10845_*, CHUTE_PRESS_* and ETAN_RES_* names match
     * ListCodesMesures, but the UNI_11137 members differ in name and order.
     */
    idx_min_mesures,
    TEMPERATUREFUMEES,// Temperature des fumées
    CO2FUMEES,        // CO2 des fumées
    O2FUMEES,         // Concentration O2 des fumées
    RENDEMENTEVALUE,  // Rendement combustion évalué
    RENDEMENTREFERENCE,// Rendement combustion référence
    NOXEVALUE,        // NOx évalué
    NOXREFERENCE,     // NOx référence
    COAMBIANT,        // CO Ambiant
    TIRAGE,           // Tirage
    POUSSIERESEVALUEES,// Poussières évaluée
    POUSSIERESREFERENCE,// Poussières références
    O2FUMEESANALYSE,
    LOSSCALCULE,	 // Pertes calculés
    COCO2CALCULE,    // Rapport CO/CO2 calculé
    NOXCALCULE,      // taux de NOx calculé
    CO2AMBIANT,      // taux de CO2 ambiant
    CH4AMBIANTANALYSE,//taux de CH4 ambiant
    CO2FUMEESANALYSE,//taux de CO2 fumées
    SO2FUMEESANALYSE,//taux de SO2 fumées
    NO2FUMEESANALYSE,//taux de NO2 fumées
    NOFUMEESANALYSE, //taux de NO fumées
    COFUMEESANALYSE, //taux de CO fumées
    TCKFUMEES,       //T fumées par TCK
    ETASUP,
    VSMOKE,
    PRESSDIFF,
    PRESSSMOKE,
    DELTAT,
    TCKT2,
    TCKT1,
    DEWPTCALCULE,
    TAMBPROB,
    ETAINF,
    ION,
    OPACITYMOY,
    OPACITYVAL,
    LAMBDACALCULE,
    COMAX,
    COREFO2,
    TINT,
    NOREFO2,
    NOXREFO2,
    COAMBIANTANALYSE,
    COVEVALUE,
    COVREFERENCE,
    CONONDILUE,
    POINTSCONTROLE,
    RECOMMANDATIONS,
    UNI_10845_COMBUSTIBLE,
    UNI_10845_CO2_LIM,
    UNI_10845_CO2_MIS,
    UNI_10845_TEMP_EXT,
    UNI_10845_QC,
    UNI_10845_QN,
    UNI_10845_RESULT,
    UNI_10845_INTERPRETATION,
    UNI_11137_PRESSION_REF,
    UNI_11137_P1,
    UNI_11137_P2,
    UNI_11137_PERTE,
    UNI_11137_COMBUSTIBLE,
    UNI_11137_PRESSION_ATMO,
    UNI_11137_VOLUME,
    UNI_11137_PRESSION_TEST,
    UNI_11137_INTERPRETATION,
    UNI_11137_PRESSION_SERVICE,
    CHUTE_PRESS_START,
    CHUTE_PRESS_END,
    CHUTE_PRESS_PERTE_MAX,
    CHUTE_PRESS_PERTE,
    CHUTE_PRESS_STATE,
    ETAN_RES_STABILISATION_TIME,
    ETAN_RES_MEASURE_TIME,
    ETAN_RES_VOLUME,
    ETAN_RES_PRESS_INITIALE,
    ETAN_RES_PRESS_FINALE,
    ETAN_RES_PERTES_MAX,
    ETAN_RES_PERTES,
    ETAN_RES_PRESS_INTERPRETATION,
    idx_max_mesures,
    idx_min_procedures,
    DEBITDEPART,
    DEBITARRIVE,
    DEBITGAZ,
    PRESSIONDEPART,
    PRESSIONARRIVE,
    PERDITAMASSIMA,
    ETANCHEITERESEAU,
    PUISSANCETHERMIQUE,
    idx_max_procedures,
    /**
     * Intervention fields close the list, and nothing follows idx_max_intervention.
     */
    idx_min_intervention,
    NUMINTERVENTION,
    NOMENTREPRISE,
    NOMINTERVENANT,
    DATEVISITE,
    PAGE,
    idx_max_intervention,
    ;
} /* Variable List */
