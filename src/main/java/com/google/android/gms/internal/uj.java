/*
 * Runs one fixed, straight-line sequence of bitwise AND, OR, XOR and complement steps over many
 * fields of a ti object. The uj instance keeps only a reference to that object, so each call to a
 * reads and rewrites the same shared fields, and any other code holding the reference sees the
 * results. There are no branches or loops. Many fields act both as lasting state and as scratch
 * slots that are reused within the sequence. The result therefore depends on the exact order of
 * the steps and on the values left in the state by earlier calls.
 */
package com.google.android.gms.internal;

/**
 * Fixed sequence of bitwise mixing steps over the fields of the shared state;
 * the byte array arguments are not used.
 */
final class uj implements tx {
    /**
     * Reference to the state that every step reads and writes. Only the constructor assigns it, so
     * all calls on one uj act on the same ti object, and values written by one call are the
     * starting values for the next.
     */
    private ti a;

    /**
     * Stores the given reference itself; no fields are copied. If null is passed, the first step
     * of a throws NullPointerException, because that step dereferences this field straight away.
     */
    uj(ti state) {
        this.a = state;
    }

    /**
     * Runs every step on each call, with no early exit. A second call starts from the values the
     * first call left, so a call made twice does not simply repeat its effect. Calls on the same
     * state must not overlap, because each step reads values written by the steps before it.
     */
    @Override
    public final void a(byte[] in, byte[] out) {
        // An expression x ^ -1 flips every bit of x, because -1 has all bits set; so A & (e ^ -1)
        // keeps the bits that are set in A and clear in e. In one-bit terms, with A=1, ao=1, bJ=0,
        // Q=0 and bu=1, b becomes 1, stays 1 after the OR, and the mask with the complement of bu
        // then clears it to 0.
        this.a.b = (this.a.A & this.a.ao) ^ this.a.bJ;
        this.a.b |= this.a.Q;
        this.a.b &= this.a.bu ^ -1;
        // cv is a scratch slot here. It holds the masked term only until the next step folds it
        // into bO, and it is overwritten again further down.
        this.a.cv = (this.a.A & (this.a.e ^ -1)) ^ this.a.Y;
        this.a.bO = this.a.cv ^ this.a.bO;
        this.a.b ^= this.a.bO;
        this.a.cz = (this.a.A & (this.a.cz ^ -1)) ^ this.a.cC;
        // bI is folded into cs right away and then replaced by a new term. If the cs step were
        // moved below that replacement, the wrong value would be folded in.
        this.a.bI = this.a.cz ^ this.a.bI;
        this.a.cs = this.a.bI ^ this.a.cs;
        this.a.bI = (this.a.A & (this.a.e ^ -1)) ^ this.a.ao;
        this.a.aW = this.a.bI ^ this.a.aW;
        this.a.bS = this.a.aW ^ this.a.bS;
        // A is read by many steps but is never assigned in this method, so every use of A sees the
        // value the state held when the call began.
        this.a.aW = this.a.A & (this.a.Y ^ -1);
        this.a.S = this.a.aW ^ this.a.S;
        this.a.am = this.a.S ^ this.a.am;
        this.a.bJ = (this.a.A & this.a.bJ) ^ this.a.cy;
        this.a.cm = this.a.bJ ^ this.a.cm;
        this.a.bJ = (this.a.Q & this.a.bJ) ^ this.a.at;
        // This XOR, the complement mask on the next line and the OR with bu form one chain.
        // Example with four bits: cE=1010 and A=0110 give 1100; its complement is 0011; ANDed with
        // Q=1111 that gives 0011.
        this.a.cE = this.a.cE ^ this.a.A;
        this.a.cE = this.a.Q & (this.a.cE ^ -1);
        this.a.cE = (this.a.bx ^ this.a.cE) | this.a.bu;
        this.a.cE ^= this.a.cm;
        this.a.by ^= this.a.bs;
        this.a.aX = this.a.by ^ this.a.aX;
        this.a.aE = this.a.aX ^ this.a.aE;
        // First update of f in this call. The steps that follow read this new f. f is updated
        // again much later, and steps after that second update see a different f.
        this.a.f = this.a.aE ^ this.a.f;
        this.a.aE = this.a.v | this.a.f;
        this.a.aX = this.a.L | this.a.aE;
        // (v | f) & ~v reduces to f & ~v, the bits of f not in v. Example: v=1100 and f=1010 give
        // v|f=1110, and masking off v leaves 0010.
        this.a.by = this.a.aE & (this.a.v ^ -1);
        this.a.aE &= this.a.L ^ -1;
        this.a.aE = this.a.f ^ this.a.aE;
        this.a.bs = this.a.f & this.a.v;
        this.a.cm = this.a.L | this.a.bs;
        this.a.cm = this.a.by ^ this.a.cm;
        this.a.cj = this.a.cm ^ this.a.cj;
        // Together with the next line this yields L & ~bs, because (L | bs) ^ bs clears every bit
        // of bs. With L=1 and bs=1 the result is 0; with L=1 and bs=0 it is 1.
        this.a.by = this.a.L | this.a.bs;
        this.a.by = this.a.bs ^ this.a.by;
        this.a.bx = this.a.bs & (this.a.L ^ -1);
        this.a.at = this.a.L | this.a.bs;
        this.a.at = this.a.D & this.a.at;
        // bs ^ (bs & ~L) reduces to bs & L, the bits of bs that L also has, before the
        // complement-of-D mask on the next line.
        this.a.cy = this.a.bs & (this.a.L ^ -1);
        this.a.cy = this.a.bs ^ this.a.cy;
        this.a.cy = this.a.D & (this.a.cy ^ -1);
        this.a.bs = (this.a.f ^ -1) & this.a.bY;
        this.a.X = this.a.bs ^ this.a.X;
        this.a.X = this.a.br | this.a.X;
        // bs ^ (H & ~bs) reduces to bs | H. The next line then clears the bits that are set in br.
        this.a.S = this.a.H & (this.a.bs ^ -1);
        this.a.S = this.a.bs ^ this.a.S;
        this.a.S = this.a.S & (this.a.br ^ -1);
        this.a.aW = this.a.H & (this.a.bs ^ -1);
        this.a.aW = this.a.f ^ this.a.aW;
        this.a.X = this.a.aW ^ this.a.X;
        // This repeats an expression from a few steps earlier. aW has to be recomputed because it
        // was overwritten and consumed in between. Since the slot is reused, these steps cannot be
        // reordered.
        this.a.aW = this.a.H & (this.a.bs ^ -1);
        this.a.bI = this.a.f | this.a.bs;
        this.a.ao = this.a.bI & (this.a.br ^ -1);
        this.a.C = this.a.bI ^ this.a.C;
        this.a.cz = this.a.bI ^ this.a.H;
        this.a.bI = this.a.H & this.a.bI;
        this.a.bI = this.a.bs ^ this.a.bI;
        this.a.cC = this.a.bI & (this.a.br ^ -1);
        this.a.bO = (this.a.f ^ -1) & this.a.H;
        this.a.cv = this.a.br | this.a.bO;
        this.a.cv = this.a.cz ^ this.a.cv;
        this.a.cv = this.a.Z | this.a.cv;
        // cz now takes v ^ f, built from the new f. Both aa and ck read it before cz is replaced
        // further on.
        this.a.cz = this.a.v ^ this.a.f;
        this.a.aa = this.a.cz & (this.a.L ^ -1);
        this.a.aa = this.a.f ^ this.a.aa;
        this.a.ck = this.a.D & (this.a.cz ^ -1);
        this.a.ck = this.a.aE ^ this.a.ck;
        this.a.ck = this.a.aG & (this.a.ck ^ -1);
        this.a.aX = this.a.cz ^ this.a.aX;
        this.a.aX = this.a.D & (this.a.aX ^ -1);
        this.a.aX = this.a.aa ^ this.a.aX;
        this.a.aa = this.a.cz & (this.a.L ^ -1);
        this.a.aa = this.a.v ^ this.a.aa;
        this.a.aE = this.a.D & (this.a.aa ^ -1);
        this.a.aE = this.a.f ^ this.a.aE;
        this.a.aE = this.a.aG & this.a.aE;
        this.a.aE = this.a.cj ^ this.a.aE;
        this.a.aa = this.a.D & (this.a.aa ^ -1);
        this.a.aa = this.a.by ^ this.a.aa;
        this.a.aa = this.a.aG & (this.a.aa ^ -1);
        this.a.by = this.a.D & (this.a.cz ^ -1);
        this.a.by = this.a.cm ^ this.a.by;
        this.a.by = this.a.aG & this.a.by;
        this.a.by = this.a.aX ^ this.a.by;
        this.a.aX = this.a.br | this.a.by;
        this.a.by &= this.a.br;
        this.a.bx = this.a.cz ^ this.a.bx;
        this.a.cy = this.a.bx ^ this.a.cy;
        this.a.ck = this.a.cy ^ this.a.ck;
        this.a.cy = this.a.br | this.a.ck;
        this.a.cy = this.a.aE ^ this.a.cy;
        this.a.be = this.a.cy ^ this.a.be;
        this.a.cy = this.a.aP ^ this.a.be;
        this.a.ck = this.a.br & this.a.ck;
        this.a.ck = this.a.aE ^ this.a.ck;
        this.a.ci = this.a.ck ^ this.a.ci;
        this.a.bp = this.a.ci & this.a.bp;
        this.a.bp = this.a.bB ^ this.a.bp;
        this.a.P = this.a.bp ^ this.a.P;
        this.a.bp = this.a.ci ^ this.a.M;
        this.a.bB = this.a.M & this.a.ci;
        // The old g is read here before g is reused. The next line also reads cr before cr is
        // overwritten below, with the same M & ~ci value that g receives.
        this.a.g = this.a.ci & (this.a.g ^ -1);
        this.a.g = this.a.cr ^ this.a.g;
        this.a.aG = this.a.g ^ this.a.aG;
        this.a.g = this.a.M & (this.a.ci ^ -1);
        this.a.cr = this.a.M & (this.a.ci ^ -1);
        this.a.ag = this.a.ci & (this.a.ag ^ -1);
        this.a.ag = this.a.cq ^ this.a.ag;
        this.a.F = this.a.ag ^ this.a.F;
        this.a.ag = this.a.M & this.a.ci;
        this.a.aF = this.a.aF & (this.a.ci ^ -1);
        this.a.aF = this.a.cq ^ this.a.aF;
        this.a.aF = this.a.aF ^ this.a.bY;
        this.a.at = this.a.bx ^ this.a.at;
        this.a.aa = this.a.at ^ this.a.aa;
        this.a.aX = this.a.aa ^ this.a.aX;
        this.a.I = this.a.aX ^ this.a.I;
        this.a.bS = this.a.I & this.a.bS;
        this.a.bS = this.a.aq ^ this.a.bS;
        this.a.cf = this.a.bS ^ this.a.cf;
        this.a.cs = this.a.I & this.a.cs;
        this.a.cs = this.a.cE ^ this.a.cs;
        this.a.h = this.a.cs ^ this.a.h;
        this.a.am = this.a.I & (this.a.am ^ -1);
        this.a.am = this.a.aw ^ this.a.am;
        this.a.V = this.a.am ^ this.a.V;
        // Four slots start from the same V & F. Each is later combined with different terms, so
        // they begin equal and then diverge.
        this.a.am = this.a.V & this.a.F;
        this.a.aw = this.a.V & this.a.F;
        this.a.cs = this.a.V & this.a.F;
        this.a.cE = this.a.V & this.a.F;
        this.a.bJ = this.a.I & (this.a.bJ ^ -1);
        this.a.bJ = this.a.b ^ this.a.bJ;
        // v is updated here. Steps above this point that read v used its value from before the
        // call.
        this.a.v = this.a.bJ ^ this.a.v;
        this.a.bJ = this.a.aG | this.a.v;
        this.a.by = this.a.aa ^ this.a.by;
        this.a.bT = this.a.by ^ this.a.bT;
        // In this run, values are mixed with bT, which was just updated from by, and many results
        // are then masked by c or its complement. Fields such as bk, ct, aT and t are rebuilt
        // several times, and each reassignment happens only after the earlier value has been
        // consumed.
        this.a.bk = this.a.bk & this.a.bT;
        this.a.bk = this.a.cp ^ this.a.bk;
        this.a.ai = this.a.ai & this.a.bT;
        this.a.ai = this.a.aT ^ this.a.ai;
        this.a.ai = this.a.ai & (this.a.c ^ -1);
        this.a.ai = this.a.bk ^ this.a.ai;
        this.a.bk = this.a.bT & (this.a.aD ^ -1);
        this.a.bk = this.a.ct ^ this.a.bk;
        this.a.bk = this.a.bk | this.a.c;
        this.a.ct = this.a.bT & (this.a.bM ^ -1);
        this.a.ct = this.a.t ^ this.a.ct;
        this.a.ct = this.a.ct | this.a.c;
        this.a.aQ = this.a.bT & (this.a.aQ ^ -1);
        this.a.aQ = this.a.bM ^ this.a.aQ;
        this.a.aQ = this.a.c & this.a.aQ;
        this.a.ae = this.a.ae & this.a.bT;
        this.a.ae = this.a.O ^ this.a.ae;
        // cp is rebuilt and then folded into both bk and aQ on the next two lines, so both take
        // the same cp before it is reassigned later.
        this.a.cp = this.a.bT | this.a.cp;
        this.a.cp = this.a.aD ^ this.a.cp;
        this.a.bk = this.a.cp ^ this.a.bk;
        this.a.aQ = this.a.cp ^ this.a.aQ;
        this.a.aY = this.a.aY ^ this.a.bT;
        this.a.ct = this.a.aY ^ this.a.ct;
        this.a.cl = this.a.bT & this.a.cl;
        this.a.cl = this.a.aT ^ this.a.cl;
        this.a.cl = this.a.cl | this.a.c;
        this.a.cl = this.a.ae ^ this.a.cl;
        this.a.ae = this.a.t & (this.a.bT ^ -1);
        this.a.ae = this.a.c | this.a.ae;
        this.a.aT = this.a.bT & (this.a.aT ^ -1);
        this.a.aT = this.a.aR ^ this.a.aT;
        this.a.ae = this.a.aT ^ this.a.ae;
        this.a.aT = this.a.bT & (this.a.y ^ -1);
        this.a.aT = this.a.au ^ this.a.aT;
        this.a.aT = this.a.aT & (this.a.c ^ -1);
        this.a.t = this.a.t ^ this.a.bT;
        this.a.aT = this.a.t ^ this.a.aT;
        this.a.bG = this.a.bT & (this.a.bG ^ -1);
        this.a.bG = this.a.cc ^ this.a.bG;
        this.a.bG = this.a.c | this.a.bG;
        this.a.cB = this.a.bT & this.a.cB;
        this.a.cB = this.a.cD ^ this.a.cB;
        this.a.bG = this.a.cB ^ this.a.bG;
        // cB and cD both start as H & ~f. Only cD is narrowed further, by the complement of br.
        this.a.cB = this.a.H & (this.a.f ^ -1);
        this.a.cD = this.a.H & (this.a.f ^ -1);
        this.a.cD = this.a.bs ^ this.a.cD;
        this.a.cD = this.a.cD & (this.a.br ^ -1);
        this.a.cc = this.a.bY | this.a.f;
        this.a.t = this.a.H & (this.a.cc ^ -1);
        this.a.au = this.a.H & (this.a.cc ^ -1);
        this.a.au = this.a.bs ^ this.a.au;
        this.a.bs = this.a.H & (this.a.cc ^ -1);
        // cc ^ (H & ~cc) reduces to cc | H. Example: cc=0101 and H=0011 give H & ~cc=0010, and XOR
        // with cc gives 0111, which equals cc | H.
        this.a.bs = this.a.cc ^ this.a.bs;
        // cc is overwritten with bY & f only after its OR value (bY | f) has been read by the
        // three steps above.
        this.a.cc = this.a.bY & this.a.f;
        this.a.aR = this.a.f & (this.a.bY ^ -1);
        this.a.cD = this.a.aR ^ this.a.cD;
        this.a.cD = this.a.Z | this.a.cD;
        this.a.cD = this.a.X ^ this.a.cD;
        this.a.X = this.a.H & (this.a.aR ^ -1);
        this.a.X = this.a.aR ^ this.a.X;
        this.a.X = this.a.br & (this.a.X ^ -1);
        this.a.X = this.a.bO ^ this.a.X;
        this.a.X = this.a.Z | this.a.X;
        this.a.bO = this.a.f & (this.a.aR ^ -1);
        this.a.aY = this.a.br | this.a.bO;
        this.a.aN = this.a.bO ^ this.a.aN;
        this.a.cv = this.a.aN ^ this.a.cv;
        this.a.aN = this.a.H & this.a.aR;
        this.a.aN = this.a.aR ^ this.a.aN;
        this.a.cp = this.a.aN & this.a.br;
        this.a.cp = this.a.bO ^ this.a.cp;
        this.a.cp = this.a.Z | this.a.cp;
        this.a.ao = this.a.aN ^ this.a.ao;
        this.a.ao = this.a.Z | this.a.ao;
        this.a.bO = this.a.br | this.a.aN;
        this.a.bO = this.a.bI ^ this.a.bO;
        this.a.cp = this.a.bO ^ this.a.cp;
        this.a.aY = this.a.aN ^ this.a.aY;
        this.a.aY = this.a.aY & (this.a.Z ^ -1);
        this.a.aN = this.a.bY ^ this.a.f;
        this.a.aW = this.a.aN ^ this.a.aW;
        this.a.aW = this.a.aW & (this.a.br ^ -1);
        this.a.aW = this.a.bs ^ this.a.aW;
        this.a.aY = this.a.aW ^ this.a.aY;
        this.a.aY = this.a.bt & (this.a.aY ^ -1);
        this.a.aY = this.a.cp ^ this.a.aY;
        // bF is updated here, and the long block that follows keeps rebuilding scratch slots from
        // the new bF, k, A and I.
        this.a.bF = this.a.aY ^ this.a.bF;
        this.a.aY = this.a.A & this.a.bF;
        this.a.aY = this.a.aY & (this.a.I ^ -1);
        this.a.aY = this.a.bb | this.a.aY;
        this.a.cp = this.a.k ^ this.a.bF;
        this.a.aW = this.a.A & this.a.cp;
        this.a.bs = this.a.cp ^ this.a.A;
        this.a.bO = this.a.k & (this.a.bF ^ -1);
        this.a.bI = this.a.A & this.a.bO;
        this.a.bI = this.a.k ^ this.a.bI;
        this.a.aD = this.a.bI | this.a.I;
        this.a.aD = this.a.k ^ this.a.aD;
        this.a.aD = this.a.bb | this.a.aD;
        this.a.bM = this.a.A & this.a.bO;
        this.a.by = this.a.I & (this.a.bM ^ -1);
        this.a.by = this.a.k ^ this.a.by;
        this.a.aa = this.a.I & (this.a.bM ^ -1);
        this.a.aa = this.a.cp ^ this.a.aa;
        this.a.bM = this.a.I & this.a.bM;
        this.a.bM = this.a.A ^ this.a.bM;
        this.a.bM = this.a.bM & (this.a.bb ^ -1);
        this.a.bM = this.a.aa ^ this.a.bM;
        this.a.aa = this.a.A & (this.a.bO ^ -1);
        this.a.aa = this.a.bF ^ this.a.aa;
        this.a.b = this.a.A & (this.a.bF ^ -1);
        this.a.b = this.a.bF ^ this.a.b;
        this.a.bS = this.a.b & (this.a.I ^ -1);
        this.a.bS = this.a.A ^ this.a.bS;
        this.a.bS = this.a.bb | this.a.bS;
        this.a.b &= this.a.I ^ -1;
        this.a.ct = this.a.bF & (this.a.ct ^ -1);
        this.a.ct = this.a.aQ ^ this.a.ct;
        // L is updated. The steps right after it derive h-and-L combinations: aq and aX both equal
        // L & ~h, and bx and cq both equal h & ~L. Later steps modify each of them separately.
        this.a.L = this.a.ct ^ this.a.L;
        this.a.ct = this.a.h ^ this.a.L;
        this.a.aQ = this.a.h & this.a.L;
        this.a.aq = this.a.L & (this.a.aQ ^ -1);
        this.a.aX = this.a.L & (this.a.h ^ -1);
        this.a.at = this.a.h | this.a.L;
        this.a.bx = this.a.at & (this.a.L ^ -1);
        this.a.cq = this.a.h & (this.a.L ^ -1);
        this.a.cl = this.a.bF & (this.a.cl ^ -1);
        this.a.cl = this.a.bk ^ this.a.cl;
        this.a.aL = this.a.cl ^ this.a.aL;
        this.a.cl = this.a.bF & this.a.k;
        this.a.cl = this.a.A & this.a.cl;
        this.a.cl = this.a.bO ^ this.a.cl;
        this.a.cl = this.a.I & this.a.cl;
        this.a.bk = this.a.k | this.a.bF;
        this.a.ck = this.a.A & (this.a.bk ^ -1);
        this.a.ck = this.a.bO ^ this.a.ck;
        this.a.ck = this.a.ck & (this.a.I ^ -1);
        this.a.bO = this.a.bk ^ this.a.A;
        this.a.cl = this.a.bO ^ this.a.cl;
        this.a.aD = this.a.cl ^ this.a.aD;
        this.a.aW = this.a.bk ^ this.a.aW;
        this.a.aW |= this.a.I;
        this.a.aW = this.a.bI ^ this.a.aW;
        this.a.ai = this.a.bF & (this.a.ai ^ -1);
        this.a.ai = this.a.bG ^ this.a.ai;
        this.a.ap = this.a.ai ^ this.a.ap;
        this.a.ai = this.a.A & (this.a.bF ^ -1);
        this.a.ai = this.a.I & (this.a.ai ^ -1);
        this.a.bG = this.a.A & this.a.bF;
        this.a.bG = this.a.cp ^ this.a.bG;
        this.a.bG |= this.a.I;
        this.a.bG = this.a.k ^ this.a.bG;
        this.a.bG = this.a.bG & (this.a.bb ^ -1);
        this.a.bG = this.a.aW ^ this.a.bG;
        this.a.bG = this.a.c & (this.a.bG ^ -1);
        this.a.bG = this.a.aD ^ this.a.bG;
        this.a.bE = this.a.bG ^ this.a.bE;
        this.a.aT = this.a.bF & (this.a.aT ^ -1);
        this.a.aT = this.a.ae ^ this.a.aT;
        this.a.p = this.a.aT ^ this.a.p;
        this.a.aT = this.a.bF & (this.a.k ^ -1);
        this.a.ae = this.a.bF & (this.a.aT ^ -1);
        this.a.ae = this.a.I & (this.a.ae ^ -1);
        this.a.ae = this.a.bb | this.a.ae;
        this.a.ae = this.a.by ^ this.a.ae;
        this.a.ae = this.a.c & (this.a.ae ^ -1);
        this.a.b = this.a.aT ^ this.a.b;
        this.a.b = this.a.bb | this.a.b;
        this.a.b = this.a.ck ^ this.a.b;
        this.a.b = this.a.c & this.a.b;
        this.a.b = this.a.bM ^ this.a.b;
        // N is updated. The long run that follows combines N with F, V, h and aL into many slots,
        // and several of them are reused within a few lines.
        this.a.N = this.a.b ^ this.a.N;
        this.a.b = this.a.N & this.a.F;
        this.a.bM = this.a.V & this.a.b;
        this.a.bM = this.a.N ^ this.a.bM;
        this.a.bM = this.a.aL & (this.a.bM ^ -1);
        this.a.ck = this.a.V & this.a.b;
        this.a.by = this.a.V & (this.a.N ^ -1);
        this.a.by = this.a.F ^ this.a.by;
        this.a.by |= this.a.aL;
        this.a.bG = this.a.N & this.a.h;
        // h & ~(N & h) reduces to h & ~N, the bits of h that N does not have.
        this.a.aD = this.a.h & (this.a.bG ^ -1);
        this.a.cE = this.a.N ^ this.a.cE;
        this.a.aW = this.a.V & (this.a.N ^ -1);
        this.a.cp = this.a.N & (this.a.h ^ -1);
        this.a.cl = this.a.F ^ this.a.N;
        this.a.bO = this.a.V & (this.a.cl ^ -1);
        this.a.bO = this.a.F ^ this.a.bO;
        this.a.bO = this.a.aL & this.a.bO;
        this.a.bO = this.a.N ^ this.a.bO;
        this.a.aE = this.a.V & (this.a.cl ^ -1);
        this.a.aE = this.a.b ^ this.a.aE;
        this.a.aE = this.a.aE & (this.a.aL ^ -1);
        this.a.cz = this.a.V & this.a.cl;
        this.a.cm = this.a.V & this.a.cl;
        this.a.aw = this.a.cl ^ this.a.aw;
        this.a.aw = this.a.aw & (this.a.aL ^ -1);
        this.a.cj = this.a.V & (this.a.cl ^ -1);
        // cu is written here and not read again in this method, so its value matters only to later
        // calls or to other code that reads the state.
        this.a.cu = this.a.N & this.a.p;
        this.a.cA = this.a.F | this.a.N;
        this.a.aW = this.a.cA ^ this.a.aW;
        this.a.bh = this.a.aW | this.a.aL;
        this.a.bh = this.a.cm ^ this.a.bh;
        this.a.bM = this.a.aW ^ this.a.bM;
        this.a.cA = this.a.V & (this.a.cA ^ -1);
        this.a.cA = this.a.b ^ this.a.cA;
        this.a.aw = this.a.cA ^ this.a.aw;
        this.a.cA = this.a.aL & this.a.cA;
        this.a.b = this.a.h & (this.a.N ^ -1);
        this.a.aW = this.a.F & (this.a.N ^ -1);
        this.a.cz = this.a.aW ^ this.a.cz;
        this.a.by = this.a.cz ^ this.a.by;
        this.a.cz = this.a.aW | this.a.aL;
        this.a.cw = this.a.V & (this.a.aW ^ -1);
        this.a.cs = this.a.aW ^ this.a.cs;
        this.a.aV = this.a.cs & (this.a.aL ^ -1);
        this.a.aV = this.a.cE ^ this.a.aV;
        this.a.cs = this.a.cs & (this.a.aL ^ -1);
        this.a.cs = this.a.F ^ this.a.cs;
        this.a.aW = this.a.aW | this.a.N;
        this.a.ch = this.a.V & this.a.aW;
        this.a.ch = this.a.ch & (this.a.aL ^ -1);
        this.a.cj = this.a.aW ^ this.a.cj;
        this.a.cj = this.a.aL & this.a.cj;
        this.a.cj = this.a.cm ^ this.a.cj;
        this.a.cm = this.a.V & this.a.aW;
        this.a.cm = this.a.aW ^ this.a.cm;
        this.a.cm = this.a.cm & (this.a.aL ^ -1);
        this.a.cm = this.a.cE ^ this.a.cm;
        this.a.cE = this.a.N | this.a.h;
        // cE is N | h, so this step gives N & ~h. bj is written only on the next line in this
        // method.
        this.a.aW = this.a.cE & (this.a.h ^ -1);
        this.a.bj = this.a.p | this.a.aW;
        this.a.bZ = this.a.N & (this.a.F ^ -1);
        this.a.ck = this.a.bZ ^ this.a.ck;
        this.a.cA = this.a.ck ^ this.a.cA;
        this.a.ck = this.a.ck & (this.a.aL ^ -1);
        this.a.ck = this.a.N ^ this.a.ck;
        this.a.cw = this.a.bZ ^ this.a.cw;
        this.a.cz = this.a.cw ^ this.a.cz;
        this.a.cw = this.a.V & this.a.bZ;
        this.a.cw = this.a.cl ^ this.a.cw;
        this.a.ch = this.a.cw ^ this.a.ch;
        this.a.am = this.a.bZ ^ this.a.am;
        this.a.cw = this.a.am & (this.a.aL ^ -1);
        this.a.cw = this.a.bZ ^ this.a.cw;
        this.a.am = this.a.am & (this.a.aL ^ -1);
        this.a.am = this.a.V ^ this.a.am;
        this.a.bZ = this.a.N ^ this.a.h;
        this.a.cl = this.a.A & this.a.aT;
        this.a.ai = this.a.cl ^ this.a.ai;
        this.a.ai = this.a.ai & (this.a.bb ^ -1);
        this.a.cl = this.a.I & (this.a.aT ^ -1);
        this.a.cl = this.a.bs ^ this.a.cl;
        this.a.ai = this.a.cl ^ this.a.ai;
        this.a.ae = this.a.ai ^ this.a.ae;
        this.a.ae = this.a.ae ^ this.a.H;
        this.a.aT = this.a.A & (this.a.aT ^ -1);
        this.a.aT = this.a.bk ^ this.a.aT;
        this.a.bk = this.a.I & (this.a.aT ^ -1);
        this.a.bk = this.a.aa ^ this.a.bk;
        this.a.bS = this.a.bk ^ this.a.bS;
        this.a.bS = this.a.c & (this.a.bS ^ -1);
        this.a.aT &= this.a.I;
        this.a.aT = this.a.bI ^ this.a.aT;
        this.a.aY = this.a.aT ^ this.a.aY;
        this.a.bS = this.a.aY ^ this.a.bS;
        // T is updated, and bS and aY both take h & T straight away. Each is modified differently
        // later.
        this.a.T = this.a.bS ^ this.a.T;
        this.a.bS = this.a.h & this.a.T;
        this.a.aY = this.a.h & this.a.T;
        this.a.bx = this.a.T & (this.a.bx ^ -1);
        this.a.t = this.a.aN ^ this.a.t;
        this.a.cC = this.a.t ^ this.a.cC;
        this.a.cB = this.a.aN ^ this.a.cB;
        this.a.S = this.a.cB ^ this.a.S;
        this.a.X = this.a.S ^ this.a.X;
        this.a.S = this.a.H & (this.a.aN ^ -1);
        this.a.S = this.a.bY ^ this.a.S;
        this.a.S = this.a.S & (this.a.Z ^ -1);
        this.a.S = this.a.au ^ this.a.S;
        this.a.S = this.a.bt & (this.a.S ^ -1);
        this.a.S = this.a.X ^ this.a.S;
        this.a.u = this.a.S ^ this.a.u;
        // (e | u) & ~e reduces to u & ~e. S is reused as a scratch slot and is recomputed directly
        // as u & ~e a few lines below, after its first value has been consumed.
        this.a.S = this.a.e | this.a.u;
        this.a.S &= this.a.e ^ -1;
        this.a.X = this.a.K | this.a.S;
        this.a.X = this.a.e ^ this.a.X;
        // au, bY and cB all start as K | S, with S being u & ~e at this point, and each is folded
        // with different terms later.
        this.a.au = this.a.K | this.a.S;
        this.a.bY = this.a.K | this.a.S;
        this.a.cB = this.a.K | this.a.S;
        this.a.t = this.a.e & (this.a.u ^ -1);
        this.a.t = this.a.t & (this.a.K ^ -1);
        this.a.t = this.a.S ^ this.a.t;
        this.a.t = this.a.bK & (this.a.t ^ -1);
        this.a.S = this.a.u & this.a.e;
        // e & ~(u & e) reduces to e & ~u.
        this.a.aT = this.a.e & (this.a.S ^ -1);
        this.a.bI = this.a.K | this.a.aT;
        this.a.bI = this.a.S ^ this.a.bI;
        this.a.S = this.a.u & (this.a.e ^ -1);
        this.a.au = this.a.S ^ this.a.au;
        this.a.au = this.a.bK & (this.a.au ^ -1);
        this.a.bk = this.a.S & (this.a.K ^ -1);
        this.a.bk = this.a.bK & (this.a.bk ^ -1);
        this.a.S = this.a.S & (this.a.K ^ -1);
        this.a.S = this.a.aT ^ this.a.S;
        this.a.au = this.a.S ^ this.a.au;
        this.a.bk = this.a.S ^ this.a.bk;
        this.a.S = this.a.bK & this.a.u;
        this.a.aT = this.a.u ^ this.a.e;
        this.a.bY = this.a.aT ^ this.a.bY;
        this.a.S = this.a.bY ^ this.a.S;
        this.a.bY = this.a.bK & this.a.aT;
        this.a.bY = this.a.X ^ this.a.bY;
        this.a.bY = this.a.bY & this.a.m;
        this.a.X = this.a.K | this.a.aT;
        this.a.X = this.a.u ^ this.a.X;
        this.a.t = this.a.X ^ this.a.t;
        this.a.bY = this.a.t ^ this.a.bY;
        // t must read bY before the next line clears the bu bits from bY. Swapping the two lines
        // would change t.
        this.a.t = this.a.bu & (this.a.bY ^ -1);
        this.a.bY = this.a.bY & (this.a.bu ^ -1);
        this.a.X = this.a.K | this.a.aT;
        this.a.X = this.a.e ^ this.a.X;
        this.a.aa = this.a.bK & (this.a.X ^ -1);
        this.a.aa = this.a.cB ^ this.a.aa;
        this.a.aa = this.a.m & this.a.aa;
        this.a.aa = this.a.au ^ this.a.aa;
        this.a.t = this.a.aa ^ this.a.t;
        // al is updated. Each of the paired steps that follow masks one slot with al or its
        // complement and then folds in a partner slot.
        this.a.al = this.a.t ^ this.a.al;
        this.a.cw = this.a.al & this.a.cw;
        this.a.cw = this.a.ck ^ this.a.cw;
        this.a.bM = this.a.al & this.a.bM;
        this.a.bM = this.a.cz ^ this.a.bM;
        this.a.aV = this.a.al & (this.a.aV ^ -1);
        this.a.aV = this.a.cm ^ this.a.aV;
        this.a.cs = this.a.al & (this.a.cs ^ -1);
        this.a.cs = this.a.ch ^ this.a.cs;
        this.a.aE = this.a.al & (this.a.aE ^ -1);
        this.a.aE = this.a.aw ^ this.a.aE;
        this.a.bh = this.a.al & this.a.bh;
        this.a.bh = this.a.cj ^ this.a.bh;
        this.a.cA = this.a.al & (this.a.cA ^ -1);
        this.a.cA = this.a.by ^ this.a.cA;
        this.a.am = this.a.al & this.a.am;
        this.a.am = this.a.bO ^ this.a.am;
        this.a.bY = this.a.aa ^ this.a.bY;
        this.a.ab = this.a.bY ^ this.a.ab;
        this.a.X = this.a.bK & (this.a.X ^ -1);
        this.a.X = this.a.e ^ this.a.X;
        this.a.X = this.a.m & (this.a.X ^ -1);
        this.a.X = this.a.S ^ this.a.X;
        this.a.aT = this.a.bK & this.a.aT;
        this.a.aT = this.a.bI ^ this.a.aT;
        this.a.aT = this.a.m & this.a.aT;
        this.a.aT = this.a.bk ^ this.a.aT;
        this.a.bk = this.a.bu & (this.a.aT ^ -1);
        this.a.bk = this.a.X ^ this.a.bk;
        this.a.l = this.a.bk ^ this.a.l;
        // P ^ (l & ~P) reduces to l | P, and P ^ (l & P) just below reduces to P & ~l. Example:
        // l=1100 and P=1010 give 1110 and 0010.
        this.a.bk = this.a.l & (this.a.P ^ -1);
        this.a.bk = this.a.P ^ this.a.bk;
        this.a.bI = this.a.l & this.a.P;
        this.a.S = this.a.l & this.a.P;
        this.a.S = this.a.P ^ this.a.S;
        this.a.bY = this.a.S & (this.a.bE ^ -1);
        this.a.bY = this.a.bI ^ this.a.bY;
        this.a.S = this.a.S & (this.a.bE ^ -1);
        this.a.bI = this.a.l & (this.a.P ^ -1);
        this.a.aT = this.a.aT & (this.a.bu ^ -1);
        this.a.aT = this.a.X ^ this.a.aT;
        this.a.aT = this.a.aT ^ this.a.bt;
        // From here aT and aF are combined in several ways: X = aT & ~aF, their XOR, their AND and
        // aF & ~aT. The results feed the steps below that mix in ap and bn.
        this.a.X = this.a.aT & (this.a.aF ^ -1);
        this.a.aa = this.a.X | this.a.aF;
        this.a.bO = this.a.aT | this.a.aF;
        this.a.by = this.a.ap | this.a.bO;
        this.a.cj = this.a.ap | this.a.bO;
        this.a.aw = this.a.aT ^ this.a.aF;
        this.a.ch = this.a.aF & this.a.aT;
        this.a.cm = this.a.aF & (this.a.aT ^ -1);
        this.a.cj = this.a.cm ^ this.a.cj;
        this.a.cz = this.a.aF & (this.a.cm ^ -1);
        this.a.ck = this.a.H & this.a.aN;
        this.a.ck = this.a.cc ^ this.a.ck;
        this.a.bv = this.a.ck ^ this.a.bv;
        this.a.bv = this.a.bv & (this.a.Z ^ -1);
        this.a.bv = this.a.cC ^ this.a.bv;
        this.a.bv = this.a.bt & this.a.bv;
        this.a.bv = this.a.cD ^ this.a.bv;
        // bC is updated, and it is used as a mask by most of the steps that follow.
        this.a.bC = this.a.bv ^ this.a.bC;
        // this.a.a is a field of the state object named a. It is separate from this class's own
        // field a.
        this.a.bv = this.a.a ^ this.a.bC;
        this.a.cD = this.a.K | this.a.bC;
        this.a.cC = this.a.bC & (this.a.W ^ -1);
        this.a.cC = this.a.bL ^ this.a.cC;
        this.a.cC = this.a.E | this.a.cC;
        this.a.ck = this.a.ba & (this.a.bC ^ -1);
        this.a.ck = this.a.cF ^ this.a.ck;
        this.a.ck = this.a.E | this.a.ck;
        this.a.ca = this.a.bC & (this.a.ca ^ -1);
        this.a.ca = this.a.d ^ this.a.ca;
        this.a.cC = this.a.ca ^ this.a.cC;
        this.a.ca = this.a.bC & this.a.o;
        this.a.ca = this.a.s ^ this.a.ca;
        this.a.ca = this.a.E | this.a.ca;
        this.a.ca = this.a.bv ^ this.a.ca;
        this.a.bL = this.a.bC & (this.a.bL ^ -1);
        this.a.bL = this.a.W ^ this.a.bL;
        this.a.bL = this.a.E | this.a.bL;
        this.a.W = this.a.bC & this.a.ba;
        this.a.W = this.a.ba ^ this.a.W;
        this.a.bv = this.a.W & (this.a.E ^ -1);
        this.a.bv = this.a.W ^ this.a.bv;
        this.a.bv = this.a.bv | this.a.M;
        this.a.W = this.a.bC & (this.a.aP ^ -1);
        this.a.s = this.a.be & this.a.W;
        this.a.d = this.a.W ^ this.a.be;
        this.a.d = this.a.d & this.a.K;
        this.a.d = this.a.d & (this.a.cF ^ -1);
        this.a.cc = this.a.W & this.a.K;
        this.a.cg = this.a.bC & (this.a.cg ^ -1);
        this.a.cg = this.a.bH ^ this.a.cg;
        this.a.r = this.a.cg ^ this.a.r;
        this.a.bv = this.a.r ^ this.a.bv;
        // bi is updated and combined with P, l and bE in many slots, such as t, au and cg, whose
        // earlier values were already consumed.
        this.a.bi = this.a.bv ^ this.a.bi;
        this.a.bv = this.a.P ^ this.a.bi;
        this.a.r = this.a.bv ^ this.a.l;
        this.a.r = this.a.r | this.a.bE;
        this.a.cg = this.a.l & (this.a.bv ^ -1);
        this.a.bH = this.a.l & (this.a.bv ^ -1);
        this.a.bH = this.a.bv ^ this.a.bH;
        this.a.bH = this.a.bH | this.a.bE;
        this.a.t = this.a.bi & (this.a.P ^ -1);
        this.a.bI = this.a.t ^ this.a.bI;
        this.a.bI = this.a.bE & this.a.bI;
        this.a.bI = this.a.bk ^ this.a.bI;
        this.a.au = this.a.bi & (this.a.t ^ -1);
        this.a.au = this.a.l & (this.a.au ^ -1);
        this.a.au = this.a.t ^ this.a.au;
        this.a.au = this.a.au | this.a.bE;
        this.a.cB = this.a.l & this.a.t;
        this.a.cB = this.a.cB & (this.a.bE ^ -1);
        this.a.ai = this.a.t & (this.a.bE ^ -1);
        this.a.ai = this.a.l ^ this.a.ai;
        this.a.cl = this.a.t ^ this.a.l;
        this.a.bs = this.a.cl | this.a.bE;
        this.a.bs = this.a.bk ^ this.a.bs;
        this.a.bk = this.a.l & (this.a.t ^ -1);
        this.a.bk = this.a.bv ^ this.a.bk;
        this.a.bv = this.a.bk | this.a.bE;
        this.a.bk = this.a.bk ^ this.a.bE;
        this.a.i = this.a.P & (this.a.bi ^ -1);
        this.a.cg = this.a.i ^ this.a.cg;
        this.a.S = this.a.cg ^ this.a.S;
        this.a.cg = this.a.bi | this.a.i;
        this.a.aH = this.a.l & this.a.cg;
        this.a.aH = this.a.i ^ this.a.aH;
        this.a.cx = this.a.bE & this.a.cg;
        this.a.cx = this.a.cl ^ this.a.cx;
        this.a.cl = this.a.l & this.a.cg;
        this.a.cl = this.a.t ^ this.a.cl;
        this.a.cl = this.a.cl ^ this.a.bE;
        this.a.ce = this.a.l & this.a.cg;
        this.a.ce = this.a.bi ^ this.a.ce;
        this.a.ce = this.a.ce | this.a.bE;
        this.a.i = this.a.l & this.a.i;
        this.a.i = this.a.t ^ this.a.i;
        this.a.ce = this.a.i ^ this.a.ce;
        this.a.i = this.a.l & this.a.bi;
        this.a.au = this.a.i ^ this.a.au;
        // This repeats the l & bi from two lines up because i was consumed into au in between.
        this.a.i = this.a.l & this.a.bi;
        this.a.t = this.a.P & this.a.bi;
        this.a.i = this.a.t ^ this.a.i;
        this.a.bH = this.a.i ^ this.a.bH;
        this.a.t = this.a.t ^ this.a.l;
        this.a.bv = this.a.t ^ this.a.bv;
        this.a.t = this.a.bi | this.a.P;
        this.a.t = this.a.l & (this.a.t ^ -1);
        this.a.t = this.a.cg ^ this.a.t;
        this.a.t &= this.a.bE ^ -1;
        this.a.t = this.a.aH ^ this.a.t;
        this.a.aS = this.a.bC & (this.a.aS ^ -1);
        this.a.aS = this.a.aU ^ this.a.aS;
        this.a.aS = this.a.aS & (this.a.E ^ -1);
        this.a.aU = this.a.aP ^ this.a.bC;
        this.a.cc = this.a.aU ^ this.a.cc;
        this.a.cc = this.a.cF | this.a.cc;
        this.a.aH = this.a.be & this.a.bC;
        this.a.cg = this.a.aP & this.a.bC;
        this.a.aH = this.a.cg ^ this.a.aH;
        this.a.aH = this.a.K | this.a.aH;
        this.a.i = this.a.be & (this.a.cg ^ -1);
        this.a.i = this.a.cg ^ this.a.i;
        this.a.i = this.a.i & (this.a.cF ^ -1);
        this.a.bX = this.a.be & (this.a.cg ^ -1);
        this.a.bX = this.a.W ^ this.a.bX;
        this.a.bX = this.a.bX & (this.a.K ^ -1);
        this.a.bD = this.a.be & (this.a.cg ^ -1);
        this.a.bD = this.a.bC ^ this.a.bD;
        this.a.bX = this.a.bD ^ this.a.bX;
        this.a.d = this.a.bX ^ this.a.d;
        this.a.d = this.a.bK | this.a.d;
        this.a.bX = this.a.be & this.a.cg;
        this.a.bX = this.a.W ^ this.a.bX;
        this.a.bX = this.a.bX & (this.a.K ^ -1);
        this.a.bD = this.a.bC & (this.a.cg ^ -1);
        this.a.bD = this.a.be & (this.a.bD ^ -1);
        this.a.bU = this.a.be & this.a.cg;
        this.a.bU = this.a.K | this.a.bU;
        this.a.bU = this.a.aU ^ this.a.bU;
        this.a.i = this.a.bU ^ this.a.i;
        this.a.d = this.a.i ^ this.a.d;
        // bn is updated. Many of the following steps mask a slot with bn or its complement before
        // folding in ap.
        this.a.bn = this.a.d ^ this.a.bn;
        this.a.aa = this.a.bn & this.a.aa;
        this.a.aa = this.a.cm ^ this.a.aa;
        this.a.aa = this.a.ap | this.a.aa;
        this.a.d = this.a.bn & (this.a.cm ^ -1);
        this.a.d = this.a.cm ^ this.a.d;
        this.a.i = this.a.ap | this.a.d;
        this.a.bU = this.a.bn & (this.a.cm ^ -1);
        this.a.aU = this.a.bn & this.a.cm;
        this.a.aU = this.a.aF ^ this.a.aU;
        this.a.au = this.a.bn & this.a.au;
        this.a.au = this.a.bv ^ this.a.au;
        this.a.bv = this.a.bn & this.a.aT;
        this.a.bv = this.a.aw ^ this.a.bv;
        this.a.bQ = this.a.ap | this.a.bv;
        this.a.bw = this.a.ap | this.a.bv;
        this.a.an = this.a.bn & this.a.aw;
        this.a.by = this.a.an ^ this.a.by;
        this.a.an = this.a.bn & this.a.X;
        this.a.bN = this.a.bn & this.a.aT;
        this.a.bN = this.a.bN & (this.a.ap ^ -1);
        this.a.bN = this.a.aU ^ this.a.bN;
        this.a.r = this.a.bn & (this.a.r ^ -1);
        this.a.r = this.a.ai ^ this.a.r;
        this.a.r = this.a.cf & this.a.r;
        this.a.X = this.a.X ^ this.a.bn;
        this.a.X = this.a.ap | this.a.X;
        this.a.X = this.a.d ^ this.a.X;
        this.a.d = this.a.bn & this.a.cm;
        this.a.d = this.a.cm ^ this.a.d;
        this.a.d = this.a.d & (this.a.ap ^ -1);
        this.a.ai = this.a.ap & (this.a.bn ^ -1);
        this.a.cm = this.a.bn & this.a.cm;
        this.a.cm = this.a.aT ^ this.a.cm;
        this.a.cm = this.a.ap | this.a.cm;
        this.a.aU = this.a.bn & (this.a.aT ^ -1);
        this.a.aU = this.a.aF ^ this.a.aU;
        this.a.aM = this.a.aU & this.a.ap;
        this.a.aM = this.a.bv ^ this.a.aM;
        this.a.bw = this.a.aU ^ this.a.bw;
        this.a.ch = this.a.bn & this.a.ch;
        this.a.ch = this.a.bO ^ this.a.ch;
        this.a.bQ = this.a.ch ^ this.a.bQ;
        this.a.ch = this.a.bn & (this.a.aF ^ -1);
        this.a.ch = this.a.aT ^ this.a.ch;
        this.a.cm = this.a.ch ^ this.a.cm;
        this.a.ce = this.a.bn & (this.a.ce ^ -1);
        this.a.ce = this.a.t ^ this.a.ce;
        this.a.ch = this.a.bn & (this.a.aT ^ -1);
        this.a.ch = this.a.bO ^ this.a.ch;
        this.a.cB = this.a.bn & (this.a.cB ^ -1);
        this.a.cB = this.a.bk ^ this.a.cB;
        this.a.r = this.a.cB ^ this.a.r;
        this.a.o = this.a.r ^ this.a.o;
        this.a.r = this.a.bn & (this.a.aw ^ -1);
        this.a.r = this.a.cz ^ this.a.r;
        this.a.r = this.a.ap | this.a.r;
        this.a.r = this.a.ch ^ this.a.r;
        this.a.ch = this.a.bn & this.a.aT;
        this.a.ch = this.a.aT ^ this.a.ch;
        this.a.i = this.a.ch ^ this.a.i;
        this.a.cl |= this.a.bn;
        this.a.cl = this.a.t ^ this.a.cl;
        this.a.bH = this.a.bn & (this.a.bH ^ -1);
        this.a.bH = this.a.bI ^ this.a.bH;
        this.a.bH = this.a.bH & this.a.cf;
        this.a.bH = this.a.au ^ this.a.bH;
        this.a.bb = this.a.bH ^ this.a.bb;
        this.a.S = this.a.bn & this.a.S;
        this.a.S = this.a.bY ^ this.a.S;
        this.a.S = this.a.cf & (this.a.S ^ -1);
        this.a.S = this.a.ce ^ this.a.S;
        this.a.S ^= this.a.ay;
        // 0xFFFFFFFF is an int with every bit set, so this stores the bitwise complement of S in
        // ce. The same pattern produces cl from bs, cs from bu, aE from am and cw from aI.
        this.a.ce = this.a.S ^ 0xFFFFFFFF;
        this.a.bs = this.a.bn & (this.a.bs ^ -1);
        this.a.bs = this.a.cx ^ this.a.bs;
        this.a.bs = this.a.cf & (this.a.bs ^ -1);
        this.a.bs = this.a.cl ^ this.a.bs;
        this.a.bs ^= this.a.K;
        this.a.cl = this.a.bs ^ 0xFFFFFFFF;
        this.a.aw = this.a.aw ^ this.a.bn;
        this.a.aa = this.a.aw ^ this.a.aa;
        this.a.bR = this.a.bC & this.a.bR;
        this.a.bR = this.a.cF ^ this.a.bR;
        this.a.bL = this.a.bR ^ this.a.bL;
        this.a.bL = this.a.M | this.a.bL;
        this.a.bR = this.a.be & this.a.bC;
        this.a.bR = this.a.bC ^ this.a.bR;
        this.a.bR = this.a.bR & (this.a.K ^ -1);
        this.a.bR = this.a.aP ^ this.a.bR;
        this.a.bR = this.a.cF | this.a.bR;
        this.a.aw = this.a.be & (this.a.bC ^ -1);
        this.a.aw = this.a.aw & (this.a.K ^ -1);
        // The state's a field is masked by the complement of bC and then mixed with B. This
        // happens after a was read above to form bv.
        this.a.a = this.a.bC & (this.a.a ^ -1);
        this.a.a = this.a.B ^ this.a.a;
        this.a.ck = this.a.a ^ this.a.ck;
        this.a.bL = this.a.ck ^ this.a.bL;
        // Z is updated here. Earlier steps that ORed or masked with Z used its value from before
        // the call, and the steps below see the new one.
        this.a.Z = this.a.bL ^ this.a.Z;
        this.a.bL = this.a.Z & (this.a.ae ^ -1);
        this.a.ck = this.a.Z & (this.a.ae ^ -1);
        this.a.av = this.a.bC & (this.a.av ^ -1);
        this.a.av = this.a.ba ^ this.a.av;
        this.a.av = this.a.av & (this.a.E ^ -1);
        this.a.bA = this.a.bC & (this.a.bA ^ -1);
        this.a.bA = this.a.af ^ this.a.bA;
        this.a.aS = this.a.bA ^ this.a.aS;
        this.a.aS = this.a.aS & (this.a.M ^ -1);
        this.a.aS = this.a.cC ^ this.a.aS;
        this.a.ad = this.a.aS ^ this.a.ad;
        this.a.cs = this.a.ad & (this.a.cs ^ -1);
        this.a.cs = this.a.cA ^ this.a.cs;
        // bu is updated here. Earlier masks with bu's complement used the old value.
        this.a.bu = this.a.cs ^ this.a.bu;
        this.a.cs = this.a.bu ^ 0xFFFFFFFF;
        this.a.am = this.a.ad & this.a.am;
        this.a.am = this.a.aE ^ this.a.am;
        this.a.am = this.a.am ^ this.a.cF;
        this.a.aE = this.a.am ^ 0xFFFFFFFF;
        this.a.cw = this.a.ad & (this.a.cw ^ -1);
        this.a.cw = this.a.bh ^ this.a.cw;
        this.a.aI = this.a.cw ^ this.a.aI;
        this.a.cw = this.a.aI ^ 0xFFFFFFFF;
        this.a.aV = this.a.ad & this.a.aV;
        this.a.aV = this.a.bM ^ this.a.aV;
        this.a.k = this.a.aV ^ this.a.k;
        this.a.aV = this.a.bC ^ this.a.be;
        this.a.aH = this.a.aV ^ this.a.aH;
        this.a.aV = this.a.aP | this.a.bC;
        this.a.bM = this.a.be & (this.a.aV ^ -1);
        this.a.bM = this.a.cg ^ this.a.bM;
        this.a.cg = this.a.be & this.a.aV;
        this.a.cg = this.a.aV ^ this.a.cg;
        this.a.cg = this.a.K | this.a.cg;
        this.a.cg = this.a.bM ^ this.a.cg;
        this.a.s = this.a.aV ^ this.a.s;
        this.a.s = this.a.s & (this.a.cF ^ -1);
        this.a.s = this.a.cg ^ this.a.s;
        this.a.cg = this.a.be & (this.a.aV ^ -1);
        this.a.cg = this.a.aP ^ this.a.cg;
        this.a.cg = this.a.cg & (this.a.K ^ -1);
        this.a.cg = this.a.cy ^ this.a.cg;
        this.a.cc = this.a.cg ^ this.a.cc;
        this.a.cg = this.a.be & (this.a.aV ^ -1);
        this.a.cg = this.a.W ^ this.a.cg;
        this.a.cg = this.a.cg & this.a.K;
        this.a.cg = this.a.aP ^ this.a.cg;
        this.a.bR = this.a.cg ^ this.a.bR;
        this.a.bR = this.a.bR | this.a.bK;
        this.a.bR = this.a.s ^ this.a.bR;
        // This is the second update of f. Every step from here to the end that reads f sees this
        // value, not the one computed near the start.
        this.a.f = this.a.bR ^ this.a.f;
        this.a.bR = this.a.f & (this.a.aG ^ -1);
        this.a.s = this.a.f & (this.a.ae ^ -1);
        this.a.cg = this.a.f & (this.a.s ^ -1);
        this.a.cg = this.a.Z & (this.a.cg ^ -1);
        this.a.ck = this.a.s ^ this.a.ck;
        this.a.W = this.a.s ^ this.a.Z;
        this.a.cy = this.a.Z & this.a.s;
        this.a.bM = this.a.Z & this.a.s;
        this.a.bh = this.a.f & (this.a.aG ^ -1);
        this.a.bh = this.a.v ^ this.a.bh;
        this.a.cA = this.a.f & (this.a.v ^ -1);
        this.a.aS = this.a.f ^ this.a.v;
        this.a.cC = this.a.aG | this.a.aS;
        this.a.bA = this.a.aS & (this.a.aG ^ -1);
        this.a.af = this.a.aG | this.a.aS;
        this.a.ba = this.a.aS & (this.a.aG ^ -1);
        this.a.a = this.a.Z & this.a.f;
        this.a.cx = this.a.Z & (this.a.f ^ -1);
        this.a.bY = this.a.aG | this.a.f;
        this.a.bY = this.a.aS ^ this.a.bY;
        this.a.aS = this.a.v | this.a.f;
        this.a.bH = this.a.aG | this.a.aS;
        this.a.aS = this.a.aS & (this.a.v ^ -1);
        this.a.au = this.a.aG | this.a.aS;
        this.a.bH = this.a.aS ^ this.a.bH;
        this.a.aS = this.a.Z & this.a.f;
        this.a.bI = this.a.Z & (this.a.f ^ -1);
        this.a.t = this.a.ae | this.a.f;
        this.a.ch = this.a.t ^ this.a.Z;
        this.a.cz = this.a.Z & (this.a.t ^ -1);
        this.a.cz = this.a.ae ^ this.a.cz;
        this.a.cB = this.a.Z & (this.a.t ^ -1);
        this.a.bL = this.a.t ^ this.a.bL;
        this.a.bL = this.a.aT & (this.a.bL ^ -1);
        this.a.t = this.a.Z & (this.a.f ^ -1);
        this.a.t = this.a.s ^ this.a.t;
        this.a.bk = this.a.f & this.a.v;
        this.a.bO = this.a.v & (this.a.bk ^ -1);
        this.a.cC = this.a.bO ^ this.a.cC;
        this.a.ba = this.a.bO ^ this.a.ba;
        this.a.aU = this.a.aG | this.a.bO;
        this.a.aU = this.a.bO ^ this.a.aU;
        this.a.bJ = this.a.bk ^ this.a.bJ;
        this.a.bk = this.a.ae & (this.a.f ^ -1);
        this.a.bO = this.a.Z & (this.a.bk ^ -1);
        this.a.cg = this.a.bk ^ this.a.cg;
        this.a.aS = this.a.bk ^ this.a.aS;
        this.a.bM = this.a.bk ^ this.a.bM;
        this.a.bv = this.a.bk | this.a.f;
        this.a.cy = this.a.bv ^ this.a.cy;
        this.a.bO = this.a.bv ^ this.a.bO;
        this.a.bO = this.a.aT & this.a.bO;
        this.a.bv = this.a.Z & (this.a.bk ^ -1);
        this.a.bv = this.a.bk ^ this.a.bv;
        this.a.as = this.a.Z & this.a.bk;
        this.a.as = this.a.s ^ this.a.as;
        this.a.bI = this.a.bk ^ this.a.bI;
        this.a.cb = this.a.bk ^ this.a.Z;
        this.a.aK = this.a.Z & this.a.f;
        this.a.aK = this.a.ae ^ this.a.aK;
        this.a.aJ = this.a.ae ^ this.a.f;
        this.a.R = this.a.Z & this.a.aJ;
        this.a.R = this.a.ae ^ this.a.R;
        this.a.aO = this.a.aJ ^ this.a.Z;
        this.a.cx = this.a.aJ ^ this.a.cx;
        this.a.aJ = this.a.v & (this.a.f ^ -1);
        this.a.bR = this.a.aJ ^ this.a.bR;
        this.a.ar = this.a.f ^ this.a.aG;
        this.a.aV = this.a.aV & (this.a.bC ^ -1);
        // K gets its new value here, after the many earlier steps that read the old K as a mask.
        this.a.K = this.a.K | this.a.aV;
        this.a.K = this.a.bD ^ this.a.K;
        this.a.K = this.a.K & (this.a.cF ^ -1);
        this.a.bD = this.a.be & (this.a.bC ^ -1);
        this.a.bD = this.a.bC ^ this.a.bD;
        this.a.bX = this.a.bD ^ this.a.bX;
        this.a.K = this.a.bX ^ this.a.K;
        this.a.K = this.a.K & (this.a.bK ^ -1);
        this.a.K = this.a.cc ^ this.a.K;
        // bl is updated. The steps that follow take its combinations with aL, and J is further
        // masked by bi and the complement of bE.
        this.a.bl = this.a.K ^ this.a.bl;
        this.a.K = this.a.aL & (this.a.bl ^ -1);
        this.a.cc = this.a.aL ^ this.a.bl;
        this.a.bX = this.a.bl | this.a.aL;
        this.a.bD = this.a.aL & (this.a.bl ^ -1);
        this.a.bo = this.a.bl | this.a.aL;
        this.a.bf = this.a.aL & (this.a.bl ^ -1);
        this.a.J = this.a.aL & (this.a.bl ^ -1);
        this.a.J = this.a.aL ^ this.a.J;
        this.a.J = this.a.J & this.a.bi;
        this.a.J = this.a.bE & (this.a.J ^ -1);
        this.a.aA = this.a.bC & (this.a.aA ^ -1);
        this.a.aA = this.a.B ^ this.a.aA;
        this.a.av = this.a.aA ^ this.a.av;
        this.a.av = this.a.av | this.a.M;
        this.a.av = this.a.ca ^ this.a.av;
        // D is updated. Earlier masks with D used its old value. The steps after this rebuild many
        // slots from D together with L, h, T and ab.
        this.a.D = this.a.av ^ this.a.D;
        this.a.av = this.a.at & (this.a.D ^ -1);
        this.a.av = this.a.L ^ this.a.av;
        this.a.av = this.a.T | this.a.av;
        this.a.ca = this.a.cq & (this.a.D ^ -1);
        this.a.ca = this.a.cq ^ this.a.ca;
        this.a.aA = this.a.ca & (this.a.T ^ -1);
        this.a.cA = this.a.cA & this.a.D;
        this.a.cA = this.a.aU ^ this.a.cA;
        this.a.cA = this.a.L & this.a.cA;
        this.a.B = this.a.D | this.a.at;
        this.a.B = this.a.h ^ this.a.B;
        this.a.B = this.a.T & (this.a.B ^ -1);
        this.a.bA = this.a.D & (this.a.bA ^ -1);
        this.a.bA = this.a.bH ^ this.a.bA;
        this.a.bH = this.a.aX & (this.a.D ^ -1);
        this.a.bV = this.a.D | this.a.L;
        this.a.bV = this.a.L ^ this.a.bV;
        this.a.aA = this.a.bV ^ this.a.aA;
        this.a.bS = this.a.bV ^ this.a.bS;
        this.a.bS = this.a.ab & (this.a.bS ^ -1);
        this.a.bS = this.a.aA ^ this.a.bS;
        this.a.bV = this.a.bV & (this.a.T ^ -1);
        this.a.aA = this.a.D | this.a.h;
        this.a.bg = this.a.T & (this.a.aA ^ -1);
        this.a.bg = this.a.aX ^ this.a.bg;
        this.a.bg = this.a.ab & this.a.bg;
        this.a.n = this.a.T & (this.a.aA ^ -1);
        this.a.n = this.a.bH ^ this.a.n;
        this.a.bg = this.a.n ^ this.a.bg;
        this.a.aA = this.a.T & (this.a.aA ^ -1);
        this.a.aA = this.a.L ^ this.a.aA;
        this.a.aA = this.a.ab & (this.a.aA ^ -1);
        this.a.aq = this.a.D | this.a.aq;
        this.a.aq = this.a.at ^ this.a.aq;
        this.a.bx = this.a.aq ^ this.a.bx;
        this.a.aA = this.a.bx ^ this.a.aA;
        this.a.bx = this.a.ct ^ this.a.D;
        this.a.bV = this.a.bx ^ this.a.bV;
        this.a.cC = this.a.cC & (this.a.D ^ -1);
        this.a.cC = this.a.aU ^ this.a.cC;
        this.a.cC = this.a.L & (this.a.cC ^ -1);
        this.a.aU = this.a.aQ & (this.a.D ^ -1);
        this.a.aU = this.a.cq ^ this.a.aU;
        this.a.aY = this.a.aU ^ this.a.aY;
        this.a.aY = this.a.ab & this.a.aY;
        this.a.av = this.a.aU ^ this.a.av;
        this.a.aQ = this.a.aQ & (this.a.D ^ -1);
        this.a.aQ = this.a.T & (this.a.aQ ^ -1);
        this.a.aQ = this.a.bx ^ this.a.aQ;
        this.a.bh = this.a.D & this.a.bh;
        this.a.bh = this.a.ar ^ this.a.bh;
        this.a.ar = this.a.T | this.a.D;
        this.a.aY = this.a.ar ^ this.a.aY;
        this.a.af = this.a.D | this.a.af;
        this.a.af = this.a.aJ ^ this.a.af;
        this.a.af = this.a.L & this.a.af;
        this.a.af = this.a.bh ^ this.a.af;
        this.a.aJ = this.a.D & this.a.aJ;
        this.a.aJ = this.a.au ^ this.a.aJ;
        this.a.aJ = this.a.L & (this.a.aJ ^ -1);
        this.a.aJ = this.a.bA ^ this.a.aJ;
        this.a.bA = this.a.cq & (this.a.D ^ -1);
        this.a.bA = this.a.ct ^ this.a.bA;
        this.a.bA = this.a.bA & (this.a.T ^ -1);
        this.a.bA = this.a.ca ^ this.a.bA;
        this.a.bA = this.a.ab & (this.a.bA ^ -1);
        this.a.bR = this.a.D & this.a.bR;
        this.a.bR = this.a.bY ^ this.a.bR;
        this.a.cC = this.a.bR ^ this.a.cC;
        this.a.ba = this.a.D & (this.a.ba ^ -1);
        this.a.ba = this.a.bJ ^ this.a.ba;
        this.a.cA = this.a.ba ^ this.a.cA;
        this.a.ba = this.a.at & (this.a.D ^ -1);
        this.a.ba = this.a.aX ^ this.a.ba;
        this.a.ba = this.a.ba & (this.a.T ^ -1);
        this.a.ba = this.a.bx ^ this.a.ba;
        this.a.bA = this.a.ba ^ this.a.bA;
        this.a.ct = this.a.D | this.a.ct;
        this.a.ct = this.a.at ^ this.a.ct;
        this.a.B = this.a.ct ^ this.a.B;
        this.a.B = this.a.ab & (this.a.B ^ -1);
        this.a.B = this.a.bV ^ this.a.B;
        this.a.bV = this.a.h & (this.a.D ^ -1);
        this.a.bV = this.a.h ^ this.a.bV;
        this.a.bV = this.a.bV & (this.a.T ^ -1);
        this.a.bV = this.a.D ^ this.a.bV;
        this.a.bV = this.a.ab & this.a.bV;
        this.a.bV = this.a.av ^ this.a.bV;
        // cq is narrowed by the complement of D, then by T, then the complement of ab is applied
        // before aQ is folded in. It reads the old cq first, so this block must come after every
        // other step that uses the earlier cq.
        this.a.cq = this.a.cq & (this.a.D ^ -1);
        this.a.cq = this.a.cq & this.a.T;
        this.a.cq = this.a.ab & (this.a.cq ^ -1);
        this.a.cq = this.a.aQ ^ this.a.cq;
        this.a.aQ = this.a.aP & (this.a.bC ^ -1);
        this.a.aQ = this.a.be & this.a.aQ;
        this.a.cD = this.a.aQ ^ this.a.cD;
        this.a.cD = this.a.cF | this.a.cD;
        this.a.cD = this.a.aV ^ this.a.cD;
        this.a.cD = this.a.cD & (this.a.bK ^ -1);
        this.a.aw = this.a.aQ ^ this.a.aw;
        this.a.aw = this.a.cF | this.a.aw;
        this.a.aw = this.a.aH ^ this.a.aw;
        this.a.cD = this.a.aw ^ this.a.cD;
        // x is updated from the last folded chain, which ran through aQ, cD and aw.
        this.a.x = this.a.cD ^ this.a.x;
        // The final step. aN is not read again in this call, so its new value matters only to
        // later calls or to other code holding the state.
        this.a.aN = this.a.H & (this.a.aN ^ -1);
    }
}
