/*
 * Screen kinds an activity stores in typeActivite to identify itself, such as Connexion or
 * FormResume.
 */
package com.torbevia.ligazmobile;

public enum ActivityType {
	Autre, 
	Connexion, 
	MesureOnline, 
	MesureArchive, 
	Selection,
	FormClientChaudiere,
	FormDossier, 
	FormFichiers, 
	FormResume,
	FormGroupe,
	FormValeurs,
	FormResumeOnline,
	FormListeOnline
}
