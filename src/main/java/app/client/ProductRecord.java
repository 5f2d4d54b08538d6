package app.client;

/**
 * Product record class
 *
 */
public class ProductRecord {

	public int counta;

	public String textb;

	public int countf;

	public String textq;

	public String textd0;
	public double amountt;
	public int countr;

	public double amountk;
	public double amountj;
	public double amountI0;
    public double amountJ0;
	public double amountK0;
	public double amountL0;
	public double amountM0;
	public double amountN0;
	public int countP0;
	public int countT0;
	public double amountx0;
	public double amounty0;
	public double amountz0;

	public double amountm;
	public double amountn;
	public double amounto;
	public double amountp;
	public int counti;
	public double amounto0;
	public double amountp0;
	public double amountm0;
	public double amountn0;
	public String texth0;
	public String texti0;
	public double amountt0;
	public double amountX0;
	public double amountY0;
	public double amountZ0;
	public int counth;
		
	public double amountq0;
	public int countg;
	public double amountr0;
	public double amountu0;
	public double amountv0;
	public int counts;
	public int countu;
	public int countv;
	public double amounts0;

	public String textx;
	public String texty;
	public String textz;

	public String textA;
	public double amountA0;
	public String textB;
	public double amountB0;
	public double amountC;
	public double amountC0;
	public String textD;
	public double amountD0;
	public String textE;
	public double amountE0;
	public String textF;
	public double amountF0;
	public String textG;
	public double amountG0;
	public String textH;
	public double amountH0;
	public double amountI;
	
	public String textJ;
	
	public String textK;
	
	public double amountO;
	public int countO0;
	public String textP;
	public int countQ0;
	public String textR;
	public int countR0;
	public String textS;
	public int countS0;
	public String textT;
	public double amountU;
	public int countU0;
	public String textV;
	public double amountV0;
	public String textW;
	public double amountW0;
	public String textX;
	public String textL;
	public String textM;
	public String textY;
	public String textZ;

	public double amounta0;
	public String textc;
	public String textQ;
	public String textd;
	public double amounta1;
	public String textc0;
	public String textf0;
	public double amountl;
	public double amountg0;

	public String textN;
	public String textj0;
	public double amountw0;
    public double amountw;
    public String textl0;
    public double amountb1;
    public String textk0;
    public double amountc1;
    public String texte;
    public String texte0;
    public String textb0;
}
