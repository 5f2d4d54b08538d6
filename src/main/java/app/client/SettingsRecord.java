package app.client;

/**
* Settings record class
*
*/
public class SettingsRecord {

	public int counta;
	public String textb;
	public String textc;
	public String textd;
	public String texte;
	public String textf;
	public double amountg;
	public double amounth;
	public double amounti;
	public int countj;
	public int countk;
}
