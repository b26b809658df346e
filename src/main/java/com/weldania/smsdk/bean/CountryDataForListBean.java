/*
 * Groups entries of CountryDataBean into up to 26 lists keyed by the letters A to Z and flattens
 * them on demand. Each letter list is stored and returned as the same reference through its getter
 * and setter, and a letter whose list is null counts as absent. getAllData walks the letters in
 * alphabetical order, appends every present list to one new list and rebuilds sortItem with the
 * letters it used, so the two results line up group by group. getSortItem depends on that call: it
 * throws until getAllData has run at least once, and its content reflects the lists as they were
 * at the last getAllData call.
 */
package com.weldania.smsdk.bean;

import java.util.ArrayList;
import java.util.List;

public class CountryDataForListBean {
    /**
     * One list per letter; getAllData skips a null list, while an empty but non-null list still
     * puts its letter into sortItem without adding any entries.
     */
    private List<CountryDataBean> A;
    private List<CountryDataBean> B;
    private List<CountryDataBean> C;
    private List<CountryDataBean> D;
    private List<CountryDataBean> E;
    private List<CountryDataBean> F;
    private List<CountryDataBean> G;
    private List<CountryDataBean> H;
    private List<CountryDataBean> I;
    private List<CountryDataBean> J;
    private List<CountryDataBean> K;
    private List<CountryDataBean> L;
    private List<CountryDataBean> M;
    private List<CountryDataBean> N;
    private List<CountryDataBean> O;
    private List<CountryDataBean> P;
    private List<CountryDataBean> Q;
    private List<CountryDataBean> R;
    private List<CountryDataBean> S;
    private List<CountryDataBean> T;
    private List<CountryDataBean> U;
    private List<CountryDataBean> V;
    private List<CountryDataBean> W;
    private List<CountryDataBean> X;
    private List<CountryDataBean> Y;
    private List<CountryDataBean> Z;
    /**
     * Null until getAllData first runs, then replaced by a fresh list on every call; no setter
     * touches it, so changing a letter list afterwards leaves it stale until getAllData is called
     * again.
     */
    private List<String> sortItem;

    /**
     * Accessors hand out and keep the caller's list itself rather than a copy, so edits to a
     * returned list are seen by the next getAllData call.
     */
    public List<CountryDataBean> getA() {
        return A;
    }

    public void setA(List<CountryDataBean> A) {
        this.A = A;
    }

    public List<CountryDataBean> getB() {
        return B;
    }

    public void setB(List<CountryDataBean> B) {
        this.B = B;
    }

    public List<CountryDataBean> getC() {
        return C;
    }

    public void setC(List<CountryDataBean> C) {
        this.C = C;
    }

    public List<CountryDataBean> getD() {
        return D;
    }

    public void setD(List<CountryDataBean> D) {
        this.D = D;
    }

    public List<CountryDataBean> getE() {
        return E;
    }

    public void setE(List<CountryDataBean> E) {
        this.E = E;
    }

    public List<CountryDataBean> getF() {
        return F;
    }

    public void setF(List<CountryDataBean> F) {
        this.F = F;
    }

    public List<CountryDataBean> getG() {
        return G;
    }

    public void setG(List<CountryDataBean> G) {
        this.G = G;
    }

    public List<CountryDataBean> getH() {
        return H;
    }

    public void setH(List<CountryDataBean> H) {
        this.H = H;
    }

    public List<CountryDataBean> getI() {
        return I;
    }

    public void setI(List<CountryDataBean> I) {
        this.I = I;
    }

    public List<CountryDataBean> getJ() {
        return J;
    }

    public void setJ(List<CountryDataBean> J) {
        this.J = J;
    }

    public List<CountryDataBean> getK() {
        return K;
    }

    public void setK(List<CountryDataBean> K) {
        this.K = K;
    }

    public List<CountryDataBean> getL() {
        return L;
    }

    public void setL(List<CountryDataBean> L) {
        this.L = L;
    }

    public List<CountryDataBean> getM() {
        return M;
    }

    public void setM(List<CountryDataBean> M) {
        this.M = M;
    }

    public List<CountryDataBean> getN() {
        return N;
    }

    public void setN(List<CountryDataBean> N) {
        this.N = N;
    }

    public List<CountryDataBean> getO() {
        return O;
    }

    public void setO(List<CountryDataBean> O) {
        this.O = O;
    }

    public List<CountryDataBean> getP() {
        return P;
    }

    public void setP(List<CountryDataBean> P) {
        this.P = P;
    }

    public List<CountryDataBean> getQ() {
        return Q;
    }

    public void setQ(List<CountryDataBean> Q) {
        this.Q = Q;
    }

    public List<CountryDataBean> getR() {
        return R;
    }

    public void setR(List<CountryDataBean> R) {
        this.R = R;
    }

    public List<CountryDataBean> getS() {
        return S;
    }

    public void setS(List<CountryDataBean> S) {
        this.S = S;
    }

    public List<CountryDataBean> getT() {
        return T;
    }

    public void setT(List<CountryDataBean> T) {
        this.T = T;
    }

    public List<CountryDataBean> getU() {
        return U;
    }

    public void setU(List<CountryDataBean> U) {
        this.U = U;
    }

    public List<CountryDataBean> getV() {
        return V;
    }

    public void setV(List<CountryDataBean> V) {
        this.V = V;
    }

    public List<CountryDataBean> getW() {
        return W;
    }

    public void setW(List<CountryDataBean> W) {
        this.W = W;
    }

    public List<CountryDataBean> getX() {
        return X;
    }

    public void setX(List<CountryDataBean> X) {
        this.X = X;
    }

    public List<CountryDataBean> getY() {
        return Y;
    }

    public void setY(List<CountryDataBean> Y) {
        this.Y = Y;
    }

    public List<CountryDataBean> getZ() {
        return Z;
    }

    public void setZ(List<CountryDataBean> Z) {
        this.Z = Z;
    }

    /**
     * Builds a new list on each call by concatenating the present letter lists in A-to-Z order;
     * the entries are the same objects held by the letter lists. For example, with only B holding
     * two entries and D holding three, the result has five entries, B's two first, and sortItem
     * becomes ["B", "D"]. With every list null the result is empty and sortItem is an empty list,
     * not null.
     */
    public List<CountryDataBean> getAllData() {
        List<CountryDataBean> beanList = new ArrayList<>();
        // Recreated rather than appended to, so repeated calls never pile up duplicate letters; a
        // list returned earlier by getSortItem keeps the old letters.
        sortItem = new ArrayList<>();
        // Every letter uses this same null test: the letter is recorded before its entries are
        // appended, and a missing list leaves neither a letter nor entries.
        if (getA() != null) {
            sortItem.add("A");
            beanList.addAll(getA());
        }
        if (getB() != null) {
            sortItem.add("B");
            beanList.addAll(getB());
        }
        if (getC() != null) {
            sortItem.add("C");
            beanList.addAll(getC());
        }
        if (getD() != null) {
            sortItem.add("D");
            beanList.addAll(getD());
        }
        if (getE() != null) {
            sortItem.add("E");
            beanList.addAll(getE());
        }
        if (getF() != null) {
            sortItem.add("F");
            beanList.addAll(getF());
        }
        if (getG() != null) {
            sortItem.add("G");
            beanList.addAll(getG());
        }
        if (getH() != null) {
            sortItem.add("H");
            beanList.addAll(getH());
        }
        if (getI() != null) {
            sortItem.add("I");
            beanList.addAll(getI());
        }
        if (getJ() != null) {
            sortItem.add("J");
            beanList.addAll(getJ());
        }
        if (getK() != null) {
            sortItem.add("K");
            beanList.addAll(getK());
        }
        if (getL() != null) {
            sortItem.add("L");
            beanList.addAll(getL());
        }
        if (getM() != null) {
            sortItem.add("M");
            beanList.addAll(getM());
        }
        if (getN() != null) {
            sortItem.add("N");
            beanList.addAll(getN());
        }
        if (getO() != null) {
            sortItem.add("O");
            beanList.addAll(getO());
        }
        if (getP() != null) {
            sortItem.add("P");
            beanList.addAll(getP());
        }
        if (getQ() != null) {
            sortItem.add("Q");
            beanList.addAll(getQ());
        }
        if (getR() != null) {
            sortItem.add("R");
            beanList.addAll(getR());
        }
        if (getS() != null) {
            sortItem.add("S");
            beanList.addAll(getS());
        }
        if (getT() != null) {
            sortItem.add("T");
            beanList.addAll(getT());
        }
        if (getU() != null) {
            sortItem.add("U");
            beanList.addAll(getU());
        }
        if (getV() != null) {
            sortItem.add("V");
            beanList.addAll(getV());
        }
        if (getW() != null) {
            sortItem.add("W");
            beanList.addAll(getW());
        }
        if (getX() != null) {
            sortItem.add("X");
            beanList.addAll(getX());
        }
        if (getY() != null) {
            sortItem.add("Y");
            beanList.addAll(getY());
        }
        if (getZ() != null) {
            sortItem.add("Z");
            beanList.addAll(getZ());
        }
        return beanList;
    }

    /**
     * Returns the letters of the lists that were present at the last getAllData call, in
     * alphabetical order, one per included list.
     */
    public List<String> getSortItem() {
        // Stops callers from reading the letters before they exist; the message asks the caller to
        // run getAllData first.
        if (sortItem == null) throw new RuntimeException("请先执行getAllData方法");
        return sortItem;
    }
}
