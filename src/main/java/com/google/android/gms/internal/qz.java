/*
 * Applies one fixed, branch-free Boolean step to the many integer fields of a shared ne object,
 * rewriting them in place. The constructor captures the ne reference, and each call to a() reads
 * and rewrites those fields, so the result depends on the state left by whatever ran before, and
 * each call moves that state forward. Only AND, OR, XOR and complement appear, with no shifts or
 * arithmetic, so each bit position of a field is computed only from the same bit position of other
 * fields. Some fields serve as temporaries that are overwritten again and again, while others are
 * updated by XOR with a finished combination.
 */
package com.google.android.gms.internal;

/**
 * One bit-sliced mixing round applied in place to the fields of the shared state.
 * The two array arguments are not read.
 */
final class qz implements ng {
    /**
     * The state that every call reads and rewrites. The reference is stored as given, so changes
     * made here are seen by any other holder of the same ne object, and writes they make between
     * calls change what the next call computes.
     */
    private ne a;

    /**
     * Stores the given state without checking it. A null argument therefore fails only later, with
     * a NullPointerException at the first field access inside a().
     */
    qz(ne state) {
        this.a = state;
    }

    /**
     * Runs as one straight sequence with no loops or branches, so its work is fixed and does not
     * depend on the field values. The statements must keep their order: many fields are reused as
     * temporaries, and each line reads whatever the lines before it left, so moving a line changes
     * the value it sees. Since the byte arrays are never touched, null arrays are accepted.
     */
    @Override
    public final void a(byte[] input, byte[] output) {
        // ce takes in the incoming bq and z and is then folded into bS. Both ce and bq are
        // reassigned a few lines below, so these are the only reads that see their values from
        // before the call.
        this.a.ce ^= this.a.bq;
        this.a.ce ^= this.a.z;
        this.a.bS ^= this.a.ce;
        // br becomes (br & z) ^ bU here, while bU still holds its incoming value; the next line
        // overwrites bU, so this step must stay ahead of it.
        this.a.br &= this.a.z;
        this.a.br ^= this.a.bU;
        // From here bU holds b ^ ad and ce holds that value ^ N. Both are read by the combinations
        // that follow.
        this.a.bU = this.a.b ^ this.a.ad;
        this.a.ce = this.a.bU ^ this.a.N;
        // An OR followed by XOR with the same operand is an AND-NOT: (N | bU) ^ bU equals N & ~bU.
        // With N = 1100 and bU = 1010, N | bU = 1110, and XOR with bU gives 0100.
        this.a.bq = this.a.N | this.a.bU;
        this.a.bq ^= this.a.bU;
        this.a.av ^= this.a.bq;
        this.a.bq = this.a.N | this.a.bU;
        // x ^ -1 is the bitwise complement throughout. -1 has every bit set, and for a long field
        // the int literal widens to all ones as well, so x & (y ^ -1) keeps the bits of x where y
        // is 0. With x = 1100 and y = 1010 the result is 0100.
        this.a.bq &= this.a.al ^ -1;
        this.a.bq ^= this.a.bZ;
        this.a.bP ^= this.a.bq;
        // bq is rebuilt as ((b & ~N) ^ ad) | al, mixed with the incoming bI and with V, and
        // finally XORed with the av updated above. After that, av is free to be reassigned on the
        // following lines.
        this.a.bq = this.a.b & (this.a.N ^ -1);
        this.a.bq ^= this.a.ad;
        this.a.bq |= this.a.al;
        this.a.bq ^= this.a.bI;
        this.a.bq |= this.a.V;
        this.a.bq ^= this.a.av;
        // av is rebuilt from b, r, z, the incoming bR, al and br, and is XORed into aV. aV is then
        // folded into A, so A changes before the two masks taken from it just below.
        this.a.av = this.a.b ^ this.a.r;
        this.a.av &= this.a.z;
        this.a.av ^= this.a.bR;
        this.a.av = this.a.al & (this.a.av ^ -1);
        this.a.av ^= this.a.br;
        this.a.aV ^= this.a.av;
        this.a.A ^= this.a.aV;
        // Using the updated A, aV becomes A & ~Q and av becomes Q | A. Both are held until the e
        // block much further down.
        this.a.aV = this.a.A & (this.a.Q ^ -1);
        this.a.av = this.a.Q | this.a.A;
        // bR = ad & b is the common factor of the next group: it feeds bI, bF and aN. Later it is
        // reshaped from its own value into ((ad & ~b) | N) ^ bY.
        this.a.bR = this.a.ad & this.a.b;
        this.a.bI = this.a.bR & this.a.al;
        this.a.bI ^= this.a.bL;
        this.a.bI &= this.a.V ^ -1;
        this.a.bF ^= this.a.bR;
        this.a.as ^= this.a.bF;
        this.a.as |= this.a.V;
        this.a.bF = this.a.bR & (this.a.N ^ -1);
        this.a.bF ^= this.a.bU;
        this.a.bF |= this.a.al;
        this.a.bF ^= this.a.ce;
        // aH takes in bF, is ORed with F and XORed with au, and the result updates ag. The new ag
        // then masks Q and A into aH and au.
        this.a.aH ^= this.a.bF;
        this.a.aH |= this.a.F;
        this.a.aH ^= this.a.au;
        this.a.ag ^= this.a.aH;
        this.a.aH = this.a.Q & (this.a.ag ^ -1);
        this.a.au = this.a.A & (this.a.ag ^ -1);
        this.a.bF = this.a.N | this.a.bR;
        this.a.bF ^= this.a.aN;
        // (bR & ~N) ^ bR reduces to bR & N, because bits of bR survive the XOR only where the
        // AND-NOT cleared them. For bR = 1010 and N = 1100, bR & ~N = 0010, and XOR with bR gives
        // 1000.
        this.a.aN = this.a.bR & (this.a.N ^ -1);
        this.a.aN ^= this.a.bR;
        this.a.bU = this.a.aN & (this.a.al ^ -1);
        this.a.bU ^= this.a.aL;
        this.a.bI ^= this.a.bU;
        this.a.bI |= this.a.F;
        this.a.bI ^= this.a.bq;
        // ai is updated with the finished bI chain. The block that follows builds many temporaries
        // from ai, g, M and o, and bh is XORed with the new ai before it is reused.
        this.a.ai ^= this.a.bI;
        this.a.bI = this.a.g & this.a.ai;
        this.a.bq = this.a.g & (this.a.ai ^ -1);
        this.a.bq &= this.a.o;
        this.a.bq ^= this.a.ai;
        this.a.bh ^= this.a.ai;
        this.a.bU = this.a.ai & (this.a.M ^ -1);
        // aL and bU both take g & ai & ~M. bU is then changed on its own, while aL keeps this
        // value until it is ORed with E further down.
        this.a.aL = this.a.g & this.a.bU;
        this.a.bU = this.a.g & this.a.bU;
        this.a.bU ^= this.a.ai;
        this.a.cf ^= this.a.bU;
        this.a.bU &= this.a.o ^ -1;
        this.a.bU ^= this.a.ai;
        this.a.bL = this.a.M & (this.a.ai ^ -1);
        // (g & bL) ^ bL equals bL & ~g, so bZ ends as M & ~ai & ~g & ~o before E is ORed into it
        // later.
        this.a.bZ = this.a.g & this.a.bL;
        this.a.bZ ^= this.a.bL;
        this.a.bZ &= this.a.o ^ -1;
        this.a.bL = this.a.g & this.a.bL;
        this.a.bL = this.a.o & (this.a.bL ^ -1);
        this.a.bL ^= this.a.bh;
        this.a.bh = this.a.M | this.a.ai;
        this.a.bc = this.a.g & (this.a.bh ^ -1);
        this.a.bI ^= this.a.bh;
        this.a.bI = this.a.o & (this.a.bI ^ -1);
        // With bh = M | ai, the expression bh & ~ai is just M & ~ai. bC then becomes (g & ~that) ^
        // bh.
        this.a.bC = this.a.bh & (this.a.ai ^ -1);
        this.a.bC = this.a.g & (this.a.bC ^ -1);
        this.a.bC ^= this.a.bh;
        // bh is reassigned to M & ai, so be = ai & ~bh below equals ai & ~M. For example, M = 1100
        // and ai = 1010 give bh = 1000 and be = 0010.
        this.a.bh = this.a.M & this.a.ai;
        this.a.aT = this.a.bh ^ this.a.g;
        this.a.aT |= this.a.o;
        this.a.be = this.a.ai & (this.a.bh ^ -1);
        this.a.bg = this.a.g & (this.a.be ^ -1);
        this.a.ao = this.a.bg & this.a.o;
        this.a.bg |= this.a.o;
        this.a.bg ^= this.a.cd;
        this.a.be = this.a.g & (this.a.be ^ -1);
        this.a.be ^= this.a.bh;
        this.a.aT ^= this.a.be;
        this.a.aO ^= this.a.bh;
        this.a.aO &= this.a.o;
        this.a.aO ^= this.a.cd;
        // cd = M ^ ai feeds bG, which closes bI. cd is then XORed with g and folded into ao.
        this.a.cd = this.a.M ^ this.a.ai;
        this.a.bG = this.a.g & (this.a.cd ^ -1);
        this.a.bG ^= this.a.bh;
        this.a.bI ^= this.a.bG;
        this.a.cd ^= this.a.g;
        this.a.ao ^= this.a.cd;
        // cb collects aN, V, the incoming bf and F, and ends XORed with the bP built near the top.
        // The result is the value folded into k.
        this.a.cb ^= this.a.aN;
        this.a.cb |= this.a.V;
        this.a.cb ^= this.a.bf;
        this.a.cb &= this.a.F ^ -1;
        this.a.cb ^= this.a.bP;
        this.a.k ^= this.a.cb;
        // bR is rewritten from its own value: with bR = ad & b, this gives ad & ~b, which is then
        // ORed with N and mixed with the incoming bY. bY is read here before it is overwritten on
        // the next line.
        this.a.bR = this.a.ad & (this.a.bR ^ -1);
        this.a.bR |= this.a.N;
        this.a.bR ^= this.a.bY;
        this.a.bY = this.a.al & (this.a.bR ^ -1);
        this.a.bY ^= this.a.ce;
        this.a.am ^= this.a.bY;
        this.a.bR &= this.a.al ^ -1;
        this.a.bR ^= this.a.bF;
        this.a.as ^= this.a.bR;
        this.a.as &= this.a.F ^ -1;
        this.a.as ^= this.a.am;
        // i is updated with the finished as chain. The assignments that follow produce only four
        // distinct values from i, G and y: i & ~G, i & G, i | G, and i & G & ~y. They are copied
        // into separate fields, and each copy is then changed on its own.
        this.a.i ^= this.a.as;
        this.a.as = this.a.i & (this.a.G ^ -1);
        this.a.am = this.a.i & this.a.G;
        this.a.bR = this.a.am & (this.a.y ^ -1);
        this.a.bF = this.a.am & (this.a.y ^ -1);
        this.a.bY = this.a.i & this.a.G;
        this.a.ce = this.a.i & (this.a.G ^ -1);
        // (i & ~G) ^ G equals i | G: where G is 1, the left side is 0 and the XOR sets the bit;
        // elsewhere i passes through. With i = 1100 and G = 1010 this gives 0100 ^ 1010 = 1110.
        this.a.ce ^= this.a.G;
        this.a.cb = this.a.i & this.a.G;
        this.a.bP = this.a.i & (this.a.G ^ -1);
        // bf now holds j & ~b. It is folded into bw here and into ap further down, before bf is
        // reassigned for r, b and z.
        this.a.bf = this.a.j & (this.a.b ^ -1);
        this.a.bw ^= this.a.bf;
        this.a.bw &= this.a.al ^ -1;
        this.a.bw ^= this.a.br;
        this.a.bV ^= this.a.bw;
        // E is updated through bV. The results held earlier in aL, bC and bZ are then combined
        // with E, and a and ac are mixed with E into a family of temporaries that the ak block
        // uses later.
        this.a.E ^= this.a.bV;
        this.a.aL |= this.a.E;
        this.a.aL ^= this.a.bq;
        this.a.bC |= this.a.E;
        this.a.bC ^= this.a.be;
        this.a.bZ |= this.a.E;
        this.a.bZ ^= this.a.aT;
        this.a.bN ^= this.a.E;
        // aT = a | E, so be = aT & ~E on the next line reduces to a & ~E. For a = 1100 and E =
        // 1010 that is 1110 & 0101 = 0100.
        this.a.aT = this.a.a | this.a.E;
        this.a.be = this.a.aT & (this.a.E ^ -1);
        this.a.bq = this.a.ac & (this.a.be ^ -1);
        this.a.bq ^= this.a.a;
        this.a.bV = this.a.ac & (this.a.aT ^ -1);
        this.a.bV ^= this.a.aT;
        this.a.bw = this.a.ac & (this.a.aT ^ -1);
        // br = a & E. aN, cd and bG each start from ac & br, and each then gets its own XOR except
        // cd, which keeps this value until ak masks it.
        this.a.br = this.a.a & this.a.E;
        this.a.aN = this.a.ac & this.a.br;
        this.a.aN ^= this.a.a;
        this.a.cd = this.a.ac & this.a.br;
        this.a.bG = this.a.ac & this.a.br;
        this.a.bG ^= this.a.E;
        // aD = a & ~E. bp, aJ, aS and ch start from ac & aD before being changed separately. aD
        // itself is narrowed to ac & aD last, so the copies must be taken before that step.
        this.a.aD = this.a.a & (this.a.E ^ -1);
        this.a.bw = this.a.aD ^ this.a.bw;
        this.a.bp = this.a.ac & this.a.aD;
        this.a.az = this.a.aD ^ this.a.ac;
        this.a.aJ = this.a.ac & this.a.aD;
        this.a.aJ ^= this.a.E;
        this.a.aS = this.a.ac & this.a.aD;
        this.a.ch = this.a.ac & this.a.aD;
        this.a.ch ^= this.a.br;
        this.a.aD = this.a.ac & this.a.aD;
        // bh still holds M & ai from the block above. Clearing it where E is set and XORing in bc,
        // which holds g & ~(M | ai), prepares it for the selection by w.
        this.a.bh = this.a.bh & (this.a.E ^ -1);
        this.a.bh ^= this.a.bc;
        this.a.bc = this.a.ac & this.a.E;
        this.a.bc ^= this.a.br;
        this.a.ci = this.a.E & (this.a.a ^ -1);
        this.a.bp = this.a.ci ^ this.a.bp;
        this.a.ci = this.a.ac & this.a.ci;
        this.a.bI |= this.a.E;
        this.a.bI ^= this.a.bL;
        this.a.bL = this.a.ac & this.a.E;
        this.a.bL ^= this.a.a;
        // cf, bg and bU are each cleared where E is set and then XORed with a partner (aO, ao,
        // aF). Where E is 1 the result is the partner alone; where E is 0 it is the XOR of both.
        this.a.cf = this.a.cf & (this.a.E ^ -1);
        this.a.cf ^= this.a.aO;
        this.a.bg = this.a.bg & (this.a.E ^ -1);
        this.a.bg ^= this.a.ao;
        // ao = a ^ E feeds aO, ci and aS. It is then replaced by (ac & ~(a ^ E)) ^ a.
        this.a.ao = this.a.a ^ this.a.E;
        this.a.aO = this.a.ac & (this.a.ao ^ -1);
        this.a.ci = this.a.ao ^ this.a.ci;
        this.a.aS = this.a.ao ^ this.a.aS;
        this.a.ao = this.a.ac & (this.a.ao ^ -1);
        this.a.ao ^= this.a.a;
        this.a.bU = this.a.bU & (this.a.E ^ -1);
        this.a.bU ^= this.a.aF;
        // ap and bs carry j & ~b into aR, which is masked by H, XORed with n and folded into O.
        // The new O is then combined with y into aR and n, which are equal copies, and into bs and
        // ap, which are also equal.
        this.a.ap ^= this.a.bf;
        this.a.bs ^= this.a.ap;
        this.a.aR ^= this.a.bs;
        this.a.aR = this.a.H & (this.a.aR ^ -1);
        this.a.aR ^= this.a.n;
        this.a.O ^= this.a.aR;
        this.a.aR = this.a.y & (this.a.O ^ -1);
        this.a.n = this.a.y & (this.a.O ^ -1);
        this.a.bs = this.a.O | this.a.y;
        this.a.ap = this.a.O | this.a.y;
        // (r | b) ^ b equals r & ~b. After masking with z and mixing with ca it drives aM, which
        // is masked by H, joined with the bS value from the start of the method, and folded into
        // m.
        this.a.bf = this.a.r | this.a.b;
        this.a.bf ^= this.a.b;
        this.a.bf &= this.a.z;
        this.a.bf ^= this.a.ca;
        this.a.aM ^= this.a.bf;
        this.a.aM = this.a.H & (this.a.aM ^ -1);
        this.a.aM ^= this.a.bS;
        this.a.m ^= this.a.aM;
        // ba, aC and bu combine c, bJ and ae into the update of L. The new L then selects bits for
        // the long run of pairs that follows.
        this.a.ba = this.a.ba & (this.a.c ^ -1);
        this.a.ba ^= this.a.bJ;
        this.a.aC ^= this.a.ba;
        this.a.aC |= this.a.ae;
        this.a.aC ^= this.a.bu;
        this.a.L ^= this.a.aC;
        // Each of these fields is reshaped as (L & x) or (L & ~x) and then XORed with a partner,
        // so where L is 0 only the partner remains. Several results are then ORed or masked with
        // aj or bA. All of them depend on the L updated just above.
        this.a.aq = this.a.L & this.a.aq;
        this.a.aq ^= this.a.s;
        this.a.aq |= this.a.aj;
        this.a.s = this.a.L & this.a.ax;
        this.a.s ^= this.a.an;
        this.a.s |= this.a.bA;
        this.a.bK = this.a.L & this.a.bK;
        this.a.bK ^= this.a.aQ;
        this.a.aA = this.a.L & (this.a.aA ^ -1);
        this.a.aA ^= this.a.by;
        this.a.aw = this.a.L & this.a.aw;
        this.a.aw ^= this.a.ay;
        this.a.aw |= this.a.aj;
        this.a.ay = this.a.L & (this.a.bo ^ -1);
        this.a.ay ^= this.a.aB;
        this.a.s ^= this.a.ay;
        this.a.ax = this.a.L & this.a.ax;
        this.a.ax ^= this.a.bO;
        this.a.ax |= this.a.bA;
        this.a.bv = this.a.L & this.a.bv;
        this.a.bv ^= this.a.at;
        this.a.bv &= this.a.aj ^ -1;
        this.a.aG = this.a.L & (this.a.aG ^ -1);
        this.a.aG ^= this.a.ar;
        this.a.aq ^= this.a.aG;
        // q is updated from aq, which has also taken in aG. The next block rebuilds many values
        // from q, G, i and y, and then clears some of them where a is set.
        this.a.q ^= this.a.aq;
        this.a.aq = this.a.G & this.a.q;
        this.a.cb ^= this.a.aq;
        this.a.cb |= this.a.y;
        // G & ~aq with aq = G & q is G & ~q. For G = 1010 and q = 1100 that is 1010 & 0111 = 0010.
        this.a.aG = this.a.G & (this.a.aq ^ -1);
        this.a.aG = this.a.i & (this.a.aG ^ -1);
        this.a.aG ^= this.a.aq;
        this.a.ar = this.a.i & this.a.aq;
        this.a.at = this.a.i & this.a.q;
        this.a.bO = this.a.at & (this.a.y ^ -1);
        this.a.bO ^= this.a.ce;
        this.a.at |= this.a.y;
        this.a.ay = this.a.G & (this.a.q ^ -1);
        this.a.ay ^= this.a.i;
        this.a.bF ^= this.a.ay;
        this.a.bF &= this.a.a ^ -1;
        this.a.aB = this.a.q & (this.a.G ^ -1);
        this.a.by = this.a.i & this.a.aB;
        this.a.by ^= this.a.aq;
        this.a.by |= this.a.y;
        this.a.by ^= this.a.aG;
        this.a.bY ^= this.a.aB;
        this.a.aG = this.a.bY & (this.a.y ^ -1);
        this.a.aG ^= this.a.as;
        this.a.aG &= this.a.a ^ -1;
        this.a.aG ^= this.a.bO;
        this.a.bY = this.a.y & (this.a.bY ^ -1);
        this.a.bY ^= this.a.as;
        this.a.bY |= this.a.a;
        this.a.bO = this.a.aB & (this.a.a ^ -1);
        this.a.aB |= this.a.y;
        // aq is reused as q | G. aQ first becomes (q | G) ^ i for cb, and is then reset to (q | G)
        // & ~G, which is q & ~G.
        this.a.aq = this.a.q | this.a.G;
        this.a.aQ = this.a.aq ^ this.a.i;
        this.a.cb ^= this.a.aQ;
        this.a.aQ = this.a.aq & (this.a.G ^ -1);
        this.a.bP ^= this.a.aQ;
        this.a.an = this.a.bP | this.a.y;
        this.a.an ^= this.a.am;
        this.a.an &= this.a.a ^ -1;
        this.a.bP |= this.a.y;
        this.a.bP ^= this.a.ay;
        this.a.bY ^= this.a.bP;
        this.a.bP = this.a.i & (this.a.aq ^ -1);
        this.a.bP ^= this.a.aq;
        this.a.bP = this.a.y & (this.a.bP ^ -1);
        this.a.bP ^= this.a.ce;
        this.a.bO ^= this.a.bP;
        // bP becomes q ^ G. It is XORed into at, bR and ar, and ce is rebuilt from it, so those
        // four take the same term before their paths split.
        this.a.bP = this.a.q ^ this.a.G;
        this.a.ce = this.a.i & this.a.bP;
        this.a.ce ^= this.a.aQ;
        this.a.aB ^= this.a.ce;
        this.a.aB &= this.a.a ^ -1;
        this.a.aB ^= this.a.by;
        this.a.at ^= this.a.bP;
        this.a.bF ^= this.a.at;
        this.a.bR ^= this.a.bP;
        this.a.bR |= this.a.a;
        this.a.bR ^= this.a.cb;
        this.a.ar ^= this.a.bP;
        this.a.ar &= this.a.y;
        this.a.ar ^= this.a.as;
        this.a.an ^= this.a.ar;
        // More pairs selected by L: ax takes in bl, bo is built from bD and bA, and bd, after
        // masking by aj and mixing with aA, becomes the value that updates w.
        this.a.bl = this.a.L & this.a.bl;
        this.a.bl ^= this.a.bB;
        this.a.ax ^= this.a.bl;
        this.a.bo = this.a.L & (this.a.bo ^ -1);
        this.a.bo ^= this.a.bD;
        this.a.bo |= this.a.bA;
        this.a.bd = this.a.L & (this.a.bd ^ -1);
        this.a.bd ^= this.a.bk;
        this.a.bd &= this.a.aj ^ -1;
        this.a.bd ^= this.a.aA;
        this.a.w ^= this.a.bd;
        // With the new w, the values in bh, aL, bC and cf each take the form (w & ~x) ^ y or (x &
        // w) ^ y, and they update D, H, Z and ad respectively. Each result also depends on E
        // through the steps above.
        this.a.bh = this.a.w & (this.a.bh ^ -1);
        this.a.bh ^= this.a.bg;
        this.a.D ^= this.a.bh;
        this.a.aL &= this.a.w;
        this.a.aL ^= this.a.bU;
        this.a.H ^= this.a.aL;
        this.a.bC = this.a.w & (this.a.bC ^ -1);
        this.a.bC ^= this.a.bI;
        this.a.Z ^= this.a.bC;
        this.a.cf = this.a.w & (this.a.cf ^ -1);
        this.a.cf ^= this.a.bZ;
        this.a.ad ^= this.a.cf;
        // bn completes bo. ah then selects bo, ax is XORed in, and the result updates ak, the mask
        // applied to the values built from E below.
        this.a.bn = this.a.L & (this.a.bn ^ -1);
        this.a.bn ^= this.a.bM;
        this.a.bo ^= this.a.bn;
        this.a.bn = this.a.ah & this.a.bo;
        this.a.bn ^= this.a.ax;
        this.a.ak ^= this.a.bn;
        // These pairs clear bits of the values built from E where ak is set, then mask them with M
        // and U. Their combinations update l here, and j, B and aj further down; bn is kept for
        // the br update.
        this.a.bn = this.a.ch & (this.a.ak ^ -1);
        this.a.bn ^= this.a.ao;
        this.a.bn = this.a.M & (this.a.bn ^ -1);
        this.a.ao = this.a.bq & (this.a.ak ^ -1);
        this.a.ao ^= this.a.bG;
        this.a.aT = this.a.aT & (this.a.ak ^ -1);
        this.a.aT ^= this.a.aN;
        this.a.aT = this.a.M & (this.a.aT ^ -1);
        this.a.aJ = this.a.aJ & (this.a.ak ^ -1);
        this.a.aJ ^= this.a.bq;
        this.a.aN = this.a.ak & (this.a.bp ^ -1);
        this.a.aN ^= this.a.br;
        this.a.bV = this.a.bV & (this.a.ak ^ -1);
        this.a.bV ^= this.a.E;
        this.a.aT ^= this.a.bV;
        this.a.aT |= this.a.U;
        this.a.bV = this.a.bq & (this.a.ak ^ -1);
        this.a.bV ^= this.a.ch;
        this.a.bV = this.a.M & this.a.bV;
        this.a.bL |= this.a.ak;
        this.a.bL ^= this.a.az;
        this.a.bV ^= this.a.bL;
        this.a.aT ^= this.a.bV;
        this.a.l ^= this.a.aT;
        this.a.an = this.a.an & (this.a.ak ^ -1);
        this.a.an ^= this.a.bY;
        // F is updated from an. The next assignments are simple functions of F and ad, some
        // repeated: an = F | ad, aT and az = F & ~ad, bV = F & ad, bL and bM = ad & ~F, and bG = F
        // ^ ad. With F = 1100 and ad = 1010 these are 1110, 0100, 1000, 0010 and 0110.
        this.a.F ^= this.a.an;
        this.a.an = this.a.F | this.a.ad;
        this.a.aT = this.a.an & (this.a.ad ^ -1);
        this.a.bV = this.a.ad & this.a.F;
        this.a.bL = this.a.ad & (this.a.bV ^ -1);
        this.a.az = this.a.F & (this.a.ad ^ -1);
        this.a.bG = this.a.F ^ this.a.ad;
        this.a.bM = this.a.ad & (this.a.F ^ -1);
        this.a.aS = this.a.aS & (this.a.ak ^ -1);
        this.a.aS ^= this.a.be;
        this.a.be = this.a.ak | this.a.ci;
        this.a.be ^= this.a.bw;
        this.a.be = this.a.M & (this.a.be ^ -1);
        this.a.be ^= this.a.aJ;
        this.a.aG |= this.a.ak;
        this.a.aG ^= this.a.bF;
        this.a.aG ^= this.a.bA;
        // bF is built from ak & ~a and ch, masked by M, mixed with aN, ORed with U and closed with
        // be; the result updates j.
        this.a.bF = this.a.ak & (this.a.a ^ -1);
        this.a.bF ^= this.a.ch;
        this.a.bF = this.a.M & this.a.bF;
        this.a.bF ^= this.a.aN;
        this.a.bF |= this.a.U;
        this.a.bF ^= this.a.be;
        this.a.j ^= this.a.bF;
        this.a.cd = this.a.cd & (this.a.ak ^ -1);
        this.a.cd ^= this.a.aD;
        this.a.cd = this.a.M & (this.a.cd ^ -1);
        this.a.cd ^= this.a.ao;
        this.a.bc |= this.a.ak;
        this.a.bc ^= this.a.bp;
        this.a.bn ^= this.a.bc;
        this.a.aB = this.a.ak & (this.a.aB ^ -1);
        this.a.aB ^= this.a.bY;
        this.a.B ^= this.a.aB;
        this.a.aB = this.a.a & (this.a.ak ^ -1);
        this.a.aB ^= this.a.bN;
        this.a.aB = this.a.M & (this.a.aB ^ -1);
        this.a.bO = this.a.bO & (this.a.ak ^ -1);
        this.a.bO ^= this.a.bR;
        // P is updated from bO. The copies of H & P and H & ~P made here are not read again in
        // this method, so they remain in their fields when it returns.
        this.a.P ^= this.a.bO;
        this.a.bO = this.a.H & this.a.P;
        this.a.bR = this.a.H & this.a.P;
        this.a.bN = this.a.H & (this.a.P ^ -1);
        this.a.bY = this.a.H & this.a.P;
        this.a.bc = this.a.H & (this.a.P ^ -1);
        // (H & ~P) ^ P equals H | P. For H = 1100 and P = 1010 that is 0100 ^ 1010 = 1110, which
        // is then cleared where d is set once d is updated.
        this.a.bc ^= this.a.P;
        this.a.bp = this.a.H & this.a.P;
        this.a.ao = this.a.H & this.a.P;
        this.a.bq |= this.a.ak;
        this.a.bq ^= this.a.aO;
        this.a.aB ^= this.a.bq;
        this.a.aB = this.a.aB & (this.a.U ^ -1);
        this.a.aB ^= this.a.cd;
        // aj is updated, and aB is reset to aj ^ F. aB keeps that value until x clears some of its
        // bits.
        this.a.aj ^= this.a.aB;
        this.a.aB = this.a.aj ^ this.a.F;
        // br is widened by ak, mixed with ci and aS, masked by M and U, joined with bn, and
        // finally XORed with ah. In the R block near the end, this br acts as the selecting mask.
        this.a.br |= this.a.ak;
        this.a.br ^= this.a.ci;
        this.a.br = this.a.M & (this.a.br ^ -1);
        this.a.br ^= this.a.aS;
        this.a.br |= this.a.U;
        this.a.br ^= this.a.bn;
        this.a.br ^= this.a.ah;
        this.a.bo |= this.a.ah;
        this.a.bo ^= this.a.ax;
        // aa is updated from bo. The block that follows combines aa with C, K, S, g and ai, where
        // ax = aa & ~C and bn = aa & ~ax = aa & C. With aa = 1100 and C = 1010, ax = 0100 and bn =
        // 1000.
        this.a.aa ^= this.a.bo;
        this.a.bo = this.a.C | this.a.aa;
        this.a.bo = this.a.K & (this.a.bo ^ -1);
        this.a.bo ^= this.a.aa;
        this.a.ax = this.a.aa & (this.a.C ^ -1);
        this.a.bn = this.a.aa & (this.a.ax ^ -1);
        this.a.aS = this.a.S | this.a.bn;
        this.a.ci = this.a.K & this.a.ax;
        this.a.ci ^= this.a.ax;
        this.a.bW ^= this.a.ax;
        this.a.bW = this.a.bW & (this.a.S ^ -1);
        // bt and bz are read here with their values from entry. Both are reassigned further down,
        // bt to C ^ aa, so this use must stay ahead of those lines.
        this.a.bW ^= this.a.bt;
        this.a.bW = this.a.g & this.a.bW;
        this.a.cd = this.a.K & this.a.ax;
        this.a.bz ^= this.a.ax;
        this.a.bW ^= this.a.bz;
        this.a.bW = this.a.bW & (this.a.ai ^ -1);
        this.a.bz = this.a.K & (this.a.aa ^ -1);
        this.a.aY ^= this.a.aa;
        this.a.aY = this.a.aY & (this.a.S ^ -1);
        this.a.aY ^= this.a.aa;
        this.a.aY = this.a.g & this.a.aY;
        this.a.aY ^= this.a.bo;
        this.a.aY |= this.a.ai;
        this.a.bo = this.a.aa & (this.a.S ^ -1);
        this.a.bo ^= this.a.ci;
        this.a.bo = this.a.g & this.a.bo;
        this.a.bo ^= this.a.bi;
        this.a.bo |= this.a.ai;
        this.a.bi = this.a.C & (this.a.aa ^ -1);
        this.a.bq = this.a.K & (this.a.bi ^ -1);
        this.a.bq ^= this.a.aa;
        this.a.bq |= this.a.S;
        this.a.bq ^= this.a.cd;
        this.a.bq = this.a.g & this.a.bq;
        this.a.cd = this.a.K & (this.a.bi ^ -1);
        this.a.cd &= this.a.S ^ -1;
        this.a.aO = this.a.bi & (this.a.S ^ -1);
        this.a.bi = this.a.K & this.a.bi;
        this.a.bi ^= this.a.C;
        this.a.bi &= this.a.S;
        this.a.bi = this.a.g & (this.a.bi ^ -1);
        this.a.aD = this.a.C & this.a.aa;
        this.a.bF = this.a.K & this.a.aD;
        this.a.bF ^= this.a.aa;
        this.a.bF &= this.a.S ^ -1;
        this.a.bF ^= this.a.ci;
        this.a.bF = this.a.g & (this.a.bF ^ -1);
        this.a.aD ^= this.a.K;
        this.a.aD &= this.a.S;
        this.a.aD ^= this.a.bt;
        this.a.aD = this.a.g & this.a.aD;
        // bt now holds C ^ aa, and aS is reset to bt ^ K. ci = aS ^ S then closes the chains in bi
        // and aY, and aY updates d.
        this.a.bt = this.a.C ^ this.a.aa;
        this.a.ci = this.a.K & (this.a.bt ^ -1);
        this.a.ci ^= this.a.bn;
        this.a.aS ^= this.a.ci;
        this.a.aD ^= this.a.aS;
        this.a.aS = this.a.bt ^ this.a.K;
        this.a.ci = this.a.aS ^ this.a.S;
        this.a.bi ^= this.a.ci;
        this.a.aY ^= this.a.bi;
        this.a.d ^= this.a.aY;
        this.a.bc = this.a.bc & (this.a.d ^ -1);
        this.a.aY = this.a.d & this.a.H;
        this.a.bz ^= this.a.bt;
        this.a.cd ^= this.a.bz;
        this.a.bF ^= this.a.cd;
        this.a.bo ^= this.a.bF;
        // f is updated from bo. f and Z then give the set used in the R block: bo = f ^ Z, bF = f
        // | Z, cd and bz = f & ~Z, bi = f & Z, and ci = Z & ~f. For f = 1100 and Z = 1010 these
        // are 0110, 1110, 0100, 1000 and 0010.
        this.a.f ^= this.a.bo;
        this.a.bo = this.a.f ^ this.a.Z;
        this.a.bF = this.a.f | this.a.Z;
        this.a.cd = this.a.bF & (this.a.Z ^ -1);
        this.a.bz = this.a.f & (this.a.Z ^ -1);
        this.a.bi = this.a.Z & this.a.f;
        this.a.ci = this.a.Z & (this.a.bi ^ -1);
        this.a.bn = this.a.K & this.a.bt;
        this.a.bn ^= this.a.ax;
        this.a.aO ^= this.a.bn;
        // (g & aO) ^ aO equals aO & ~g. After ORing in ai and XORing in aD, the value updates x,
        // which then clears bits of aB.
        this.a.bn = this.a.g & this.a.aO;
        this.a.bn ^= this.a.aO;
        this.a.bn |= this.a.ai;
        this.a.bn ^= this.a.aD;
        this.a.x ^= this.a.bn;
        this.a.aB = this.a.aB & (this.a.x ^ -1);
        this.a.bn = this.a.K & (this.a.bt ^ -1);
        // (K & ~bt) ^ bt equals K | bt. The chain then adds S and aS, joins bq and bW, and updates
        // r.
        this.a.bn ^= this.a.bt;
        this.a.bn |= this.a.S;
        this.a.bn ^= this.a.aS;
        this.a.bq ^= this.a.bn;
        this.a.bW ^= this.a.bq;
        this.a.r ^= this.a.bW;
        // bx, selected by L and mixed with aE, completes bv, which updates e. e then drives the
        // large block that follows, together with A, Q, ag and m.
        this.a.bx = this.a.L & (this.a.bx ^ -1);
        this.a.bx ^= this.a.aE;
        this.a.bv ^= this.a.bx;
        this.a.e ^= this.a.bv;
        // bT and bX are read here with their values from entry, just before bX becomes A & e. bv =
        // e & ~bX then equals e & ~A; for e = 1100 and A = 1010, bX = 1000 and bv = 0100.
        this.a.bT = this.a.e | this.a.bT;
        this.a.bT ^= this.a.bX;
        this.a.bT = this.a.m & (this.a.bT ^ -1);
        this.a.bX = this.a.A & this.a.e;
        this.a.bv = this.a.e & (this.a.bX ^ -1);
        this.a.bx = this.a.Q | this.a.bv;
        this.a.bx ^= this.a.bX;
        this.a.aE = this.a.ag | this.a.bx;
        this.a.bW = this.a.ag | this.a.bv;
        // av, set to Q | A near the top, now takes in e & ~A and later feeds aZ. bv is then turned
        // into (e & ~A) ^ Q.
        this.a.av ^= this.a.bv;
        this.a.bv ^= this.a.Q;
        this.a.bq = this.a.Q | this.a.bX;
        this.a.bq ^= this.a.e;
        this.a.aV ^= this.a.bX;
        this.a.aV |= this.a.ag;
        this.a.aV ^= this.a.bq;
        // (Q | bX) ^ bX is Q & ~bX by the same OR-then-XOR rule. It is then ORed with ag.
        this.a.bq = this.a.Q | this.a.bX;
        this.a.bq ^= this.a.bX;
        this.a.bq |= this.a.ag;
        this.a.bn = this.a.Q | this.a.bX;
        this.a.aS = this.a.aX & this.a.e;
        this.a.aS ^= this.a.cc;
        this.a.aS = this.a.m & (this.a.aS ^ -1);
        this.a.bt = this.a.e & (this.a.Q ^ -1);
        this.a.aD = this.a.ag | this.a.bt;
        this.a.aD ^= this.a.bv;
        // aX, cc, aZ, bE, aU and aW are each combined with e or its complement and with values
        // read from entry (bH, bm, bQ, cg), then masked by m. bH, bm, bQ and cg are reassigned
        // later, so these reads must come first.
        this.a.aX &= this.a.e ^ -1;
        this.a.aX ^= this.a.bH;
        this.a.bT ^= this.a.aX;
        this.a.cc = this.a.e | this.a.cc;
        this.a.cc ^= this.a.bm;
        this.a.bm = this.a.A & (this.a.e ^ -1);
        this.a.aZ = this.a.e | this.a.aZ;
        this.a.aZ ^= this.a.bQ;
        this.a.aS ^= this.a.aZ;
        this.a.bE &= this.a.e;
        this.a.bE ^= this.a.bH;
        this.a.bH = this.a.A ^ this.a.e;
        this.a.bn ^= this.a.bH;
        this.a.bn = this.a.bn & (this.a.ag ^ -1);
        this.a.aZ = this.a.bH & (this.a.Q ^ -1);
        this.a.aX = this.a.Q | this.a.bH;
        this.a.aX ^= this.a.bm;
        this.a.au ^= this.a.aX;
        this.a.aX = this.a.bH & (this.a.Q ^ -1);
        this.a.aX = this.a.A ^ this.a.aX;
        this.a.aU &= this.a.e ^ -1;
        this.a.aU ^= this.a.bQ;
        this.a.aU = this.a.m & this.a.aU;
        this.a.aU ^= this.a.cc;
        // aU and ag give two results, ag & ~aU and aU & ~ag, each XORed with bT; they update al
        // and ab respectively. aU is narrowed only after al is done.
        this.a.cc = this.a.ag & (this.a.aU ^ -1);
        this.a.cc ^= this.a.bT;
        this.a.al ^= this.a.cc;
        this.a.aU = this.a.aU & (this.a.ag ^ -1);
        this.a.aU ^= this.a.bT;
        this.a.ab ^= this.a.aU;
        // ab and D give aU, bT = ab | D, cc = (ab | D) ^ D = ab & ~D, and bQ = D ^ ab. None of
        // these four is read again in this method.
        this.a.aU = this.a.ab | this.a.D;
        this.a.bT = this.a.ab | this.a.D;
        this.a.cc = this.a.ab | this.a.D;
        this.a.cc ^= this.a.D;
        this.a.bQ = this.a.D ^ this.a.ab;
        this.a.aW &= this.a.e ^ -1;
        this.a.aW ^= this.a.cg;
        this.a.aW = this.a.m & this.a.aW;
        this.a.aW ^= this.a.bE;
        this.a.bE = this.a.ag | this.a.aW;
        this.a.bE ^= this.a.aS;
        this.a.J ^= this.a.bE;
        // With the updated J and d: bE = d & ~J, cg = d & J, bm = J & d, bv = J & ~d, aO = d | J,
        // aN = J ^ d and ch = J | d, plus the copies ax, be, aJ, bw and cf masked by l. For J =
        // 1100 and d = 1010, bE = 0010, cg = 1000, bv = 0100 and aO = 1110.
        this.a.bE = this.a.d & (this.a.J ^ -1);
        this.a.cg = this.a.d & (this.a.bE ^ -1);
        this.a.bm = this.a.J & this.a.d;
        this.a.bv = this.a.J & (this.a.d ^ -1);
        this.a.aO = this.a.d | this.a.bv;
        this.a.ax = this.a.bv & this.a.l;
        this.a.be = this.a.bv & this.a.l;
        this.a.aN = this.a.J ^ this.a.d;
        this.a.ch = this.a.J | this.a.d;
        this.a.aJ = this.a.l & (this.a.ch ^ -1);
        this.a.bw = this.a.l & (this.a.ch ^ -1);
        this.a.cf = this.a.ch & this.a.l;
        this.a.aW &= this.a.ag;
        this.a.aW ^= this.a.aS;
        this.a.X ^= this.a.aW;
        this.a.aW = this.a.e & (this.a.Q ^ -1);
        this.a.aW ^= this.a.bH;
        this.a.bq ^= this.a.aW;
        this.a.aW = this.a.e & (this.a.A ^ -1);
        this.a.aS = this.a.aW & (this.a.Q ^ -1);
        this.a.aS ^= this.a.bX;
        this.a.bZ = this.a.aW & (this.a.Q ^ -1);
        this.a.bZ ^= this.a.aW;
        this.a.bn ^= this.a.bZ;
        this.a.aW = this.a.aW & (this.a.Q ^ -1);
        this.a.aW ^= this.a.bH;
        this.a.aE ^= this.a.aW;
        this.a.aW = this.a.e & (this.a.Q ^ -1);
        this.a.aW ^= this.a.bX;
        this.a.aW = this.a.aW & (this.a.ag ^ -1);
        this.a.bX = this.a.e | this.a.A;
        this.a.aW ^= this.a.bX;
        // bX now holds e | A, and (bX & ~Q) ^ bX equals bX & Q. This is masked by ag and mixed
        // with bt, which still holds e & ~Q.
        this.a.bH = this.a.bX & (this.a.Q ^ -1);
        this.a.bH ^= this.a.bX;
        this.a.bH = this.a.ag & this.a.bH;
        this.a.bH ^= this.a.bt;
        this.a.bt = this.a.Q | this.a.bX;
        this.a.bt ^= this.a.bX;
        this.a.bZ = this.a.ag | this.a.bt;
        this.a.bZ ^= this.a.bx;
        this.a.bW ^= this.a.bt;
        this.a.bx = this.a.bt & this.a.ag;
        // Since bX = e | A, bX & ~e is A & ~e. This value goes into aH, bx and bC.
        this.a.bC = this.a.bX & (this.a.e ^ -1);
        this.a.aH ^= this.a.bC;
        this.a.bx ^= this.a.bC;
        this.a.bC = this.a.ag | this.a.bC;
        this.a.bC ^= this.a.bt;
        this.a.aZ ^= this.a.bX;
        this.a.aZ = this.a.ag | this.a.aZ;
        this.a.aZ ^= this.a.av;
        // aP, selected by L and mixed with aK, completes aw, which updates c. c, O, y and G then
        // give a set of temporaries, and several of them update ar, bs, n, ap, aR, bk and bg.
        this.a.aP = this.a.L & (this.a.aP ^ -1);
        this.a.aP ^= this.a.aK;
        this.a.aw ^= this.a.aP;
        this.a.c ^= this.a.aw;
        // (A & ~c) ^ c equals A | c. For A = 1010 and c = 1100 that is 0010 ^ 1100 = 1110.
        this.a.aw = this.a.A & (this.a.c ^ -1);
        this.a.aw ^= this.a.c;
        this.a.aP = this.a.c & (this.a.O ^ -1);
        this.a.aK = this.a.c ^ this.a.O;
        this.a.av = this.a.c & (this.a.y ^ -1);
        this.a.bX = this.a.av & (this.a.O ^ -1);
        this.a.bs ^= this.a.av;
        this.a.bs = this.a.G & (this.a.bs ^ -1);
        this.a.av = this.a.c & (this.a.k ^ -1);
        this.a.bt = this.a.O | this.a.c;
        this.a.bI = this.a.y & this.a.c;
        this.a.aL = this.a.bI & (this.a.O ^ -1);
        this.a.bX ^= this.a.bI;
        this.a.bX |= this.a.G;
        this.a.bt ^= this.a.bI;
        this.a.bt ^= this.a.G;
        this.a.bU = this.a.c & (this.a.bI ^ -1);
        this.a.bh = this.a.O | this.a.bU;
        this.a.bg = this.a.bh & (this.a.G ^ -1);
        this.a.bh |= this.a.G;
        this.a.aP ^= this.a.bU;
        this.a.bd = this.a.bI & (this.a.G ^ -1);
        this.a.aA = this.a.c & (this.a.G ^ -1);
        this.a.bk = this.a.y & (this.a.c ^ -1);
        this.a.bl = this.a.bk & (this.a.O ^ -1);
        this.a.bB = this.a.bk & (this.a.O ^ -1);
        this.a.bB ^= this.a.c;
        this.a.bB &= this.a.G;
        this.a.bB ^= this.a.bU;
        this.a.aR ^= this.a.bk;
        this.a.aR &= this.a.G ^ -1;
        this.a.bk = this.a.y | this.a.c;
        this.a.bl ^= this.a.bk;
        this.a.aA ^= this.a.bl;
        this.a.bl = this.a.O | this.a.bk;
        this.a.bl ^= this.a.bI;
        this.a.bl |= this.a.G;
        this.a.bl ^= this.a.bk;
        this.a.bk = this.a.O | this.a.bk;
        this.a.bs ^= this.a.bk;
        this.a.bd ^= this.a.bk;
        this.a.bk |= this.a.G;
        this.a.bI = this.a.c & (this.a.O ^ -1);
        this.a.ar = this.a.bI & (this.a.G ^ -1);
        this.a.ar ^= this.a.aK;
        this.a.aK = this.a.y ^ this.a.c;
        this.a.as = this.a.O | this.a.aK;
        this.a.as |= this.a.G;
        this.a.bP = this.a.O | this.a.aK;
        this.a.bP ^= this.a.c;
        this.a.as ^= this.a.bP;
        this.a.n ^= this.a.aK;
        this.a.bk ^= this.a.n;
        this.a.n = this.a.aK & (this.a.O ^ -1);
        this.a.n = this.a.G & this.a.n;
        this.a.n ^= this.a.bI;
        this.a.ap ^= this.a.aK;
        this.a.aR ^= this.a.ap;
        this.a.aL ^= this.a.aK;
        this.a.bX ^= this.a.aL;
        this.a.aK ^= this.a.O;
        this.a.bg ^= this.a.aK;
        // bj, cleared where L is set and mixed with bD, narrows bA. ah then selects bA, s is mixed
        // in, and the result updates I, which drives the next block with A, c, k, aI and bb.
        this.a.bj &= this.a.L ^ -1;
        this.a.bj ^= this.a.bD;
        this.a.bA = this.a.bj & (this.a.bA ^ -1);
        this.a.bA ^= this.a.bK;
        this.a.bK = this.a.ah & this.a.bA;
        this.a.bK ^= this.a.s;
        this.a.I ^= this.a.bK;
        this.a.aZ |= this.a.I;
        this.a.aZ ^= this.a.aH;
        this.a.bC = this.a.bC & (this.a.I ^ -1);
        this.a.bC ^= this.a.bx;
        this.a.bC = this.a.Y & (this.a.bC ^ -1);
        this.a.bx = this.a.A & this.a.I;
        this.a.aH = this.a.bx & (this.a.k ^ -1);
        // bD = (I | c) & ~c is I & ~c. aK, aL and bD then all take A & ~(I & ~c), and they diverge
        // afterwards.
        this.a.bK = this.a.I | this.a.c;
        this.a.bj = this.a.bK | this.a.k;
        this.a.bD = this.a.bK & (this.a.c ^ -1);
        this.a.aK = this.a.A & (this.a.bD ^ -1);
        this.a.aL = this.a.A & (this.a.bD ^ -1);
        this.a.bD = this.a.A & (this.a.bD ^ -1);
        this.a.bD ^= this.a.c;
        this.a.bD &= this.a.k ^ -1;
        this.a.ap = this.a.A & (this.a.bK ^ -1);
        this.a.ap |= this.a.k;
        this.a.bI = this.a.c & this.a.I;
        this.a.aL ^= this.a.bI;
        this.a.bP = this.a.aL & (this.a.k ^ -1);
        this.a.cb = this.a.c & (this.a.bI ^ -1);
        this.a.at = this.a.A & this.a.bI;
        this.a.at ^= this.a.bI;
        this.a.bj ^= this.a.at;
        this.a.bW &= this.a.I ^ -1;
        this.a.bW ^= this.a.aD;
        this.a.bW = this.a.Y & (this.a.bW ^ -1);
        this.a.bW ^= this.a.aZ;
        this.a.V ^= this.a.bW;
        this.a.bW = this.a.V & this.a.an;
        this.a.aX &= this.a.I ^ -1;
        this.a.aX ^= this.a.bH;
        this.a.aX = this.a.Y & (this.a.aX ^ -1);
        this.a.bH = this.a.I & (this.a.c ^ -1);
        this.a.aZ = this.a.A & this.a.bH;
        this.a.aZ ^= this.a.bI;
        this.a.aH ^= this.a.aZ;
        this.a.aH = this.a.aI & this.a.aH;
        this.a.aH ^= this.a.bj;
        this.a.aH &= this.a.bb ^ -1;
        this.a.aZ = this.a.aI & this.a.aZ;
        this.a.bj = this.a.A & this.a.bH;
        this.a.bj ^= this.a.bK;
        this.a.bj |= this.a.k;
        this.a.bj ^= this.a.aw;
        this.a.bj = this.a.aI & (this.a.bj ^ -1);
        this.a.aS = this.a.I | this.a.aS;
        this.a.aS ^= this.a.bq;
        this.a.aX ^= this.a.aS;
        // v is updated. aS and aX both become D & ~(f ^ v), and bq = (v & ~f) ^ f equals v | f.
        this.a.v ^= this.a.aX;
        this.a.aX = this.a.f ^ this.a.v;
        this.a.aS = this.a.D & (this.a.aX ^ -1);
        this.a.aX = this.a.D & (this.a.aX ^ -1);
        this.a.bq = this.a.v & (this.a.f ^ -1);
        this.a.bq ^= this.a.f;
        this.a.aw = this.a.A & (this.a.I ^ -1);
        this.a.aw ^= this.a.bI;
        this.a.bP ^= this.a.aw;
        this.a.bP = this.a.aI & (this.a.bP ^ -1);
        this.a.aw = this.a.A & (this.a.I ^ -1);
        this.a.aw ^= this.a.c;
        this.a.aw &= this.a.k ^ -1;
        this.a.aw ^= this.a.aL;
        this.a.aw = this.a.aI & this.a.aw;
        this.a.aL = this.a.c & (this.a.I ^ -1);
        this.a.bI = this.a.A & this.a.aL;
        this.a.bI ^= this.a.I;
        this.a.bI |= this.a.k;
        this.a.bK = this.a.aL ^ this.a.A;
        this.a.aD = this.a.k & this.a.bK;
        this.a.aD ^= this.a.bx;
        this.a.aD = this.a.aI & this.a.aD;
        this.a.bx = this.a.bK & (this.a.k ^ -1);
        this.a.av ^= this.a.bK;
        this.a.aw ^= this.a.av;
        this.a.aw &= this.a.bb ^ -1;
        this.a.aL = this.a.A & this.a.aL;
        this.a.bI ^= this.a.aL;
        this.a.bI = this.a.aI & this.a.bI;
        this.a.aL = this.a.I ^ this.a.c;
        this.a.av = this.a.A & (this.a.aL ^ -1);
        this.a.av ^= this.a.bH;
        this.a.av = this.a.k & this.a.av;
        this.a.av ^= this.a.at;
        this.a.av = this.a.aI & (this.a.av ^ -1);
        this.a.bx ^= this.a.aL;
        this.a.aD ^= this.a.bx;
        this.a.aD |= this.a.bb;
        this.a.bx = this.a.aL ^ this.a.k;
        this.a.bP ^= this.a.bx;
        this.a.aw ^= this.a.bP;
        // N is updated from aw, and the long block that follows builds many combinations of N with
        // F, V, aj, al, x, ad, an and aT. an is itself rewritten partway through, so lines that
        // read an before and after that rewrite see different values.
        this.a.N ^= this.a.aw;
        this.a.aw = this.a.N | this.a.F;
        this.a.aw &= this.a.V ^ -1;
        this.a.bP = this.a.F & (this.a.N ^ -1);
        this.a.bW ^= this.a.bP;
        this.a.bW = this.a.al & (this.a.bW ^ -1);
        this.a.bP = this.a.N | this.a.F;
        this.a.bP ^= this.a.an;
        this.a.bx = this.a.bP & this.a.V;
        this.a.bP = this.a.bP & this.a.V;
        this.a.at = this.a.N | this.a.F;
        this.a.at ^= this.a.bV;
        this.a.bH = this.a.V & (this.a.at ^ -1);
        this.a.bG = this.a.N | this.a.bG;
        this.a.bG ^= this.a.F;
        // (aj & ~N) ^ aj equals aj & N. ce and aQ then clear it where F and x are set.
        this.a.by = this.a.aj & (this.a.N ^ -1);
        this.a.by ^= this.a.aj;
        this.a.ce = this.a.by & (this.a.F ^ -1);
        this.a.aQ = this.a.by & (this.a.x ^ -1);
        this.a.aq = this.a.an & (this.a.N ^ -1);
        this.a.aq ^= this.a.aT;
        this.a.bP ^= this.a.aq;
        this.a.bP = this.a.al & (this.a.bP ^ -1);
        // (N | aj) ^ aj is N & ~aj. ay and aq both take this value masked by F.
        this.a.aq = this.a.N | this.a.aj;
        this.a.aq ^= this.a.aj;
        this.a.ay = this.a.aq & this.a.F;
        this.a.aq = this.a.aq & this.a.F;
        this.a.am = this.a.N | this.a.bL;
        this.a.aC = this.a.V | this.a.am;
        this.a.aC ^= this.a.at;
        this.a.bW ^= this.a.aC;
        this.a.bx ^= this.a.am;
        this.a.bx = this.a.al & (this.a.bx ^ -1);
        this.a.bL = this.a.N | this.a.bL;
        this.a.bL ^= this.a.an;
        this.a.bH ^= this.a.bL;
        this.a.am = this.a.F & (this.a.N ^ -1);
        this.a.am ^= this.a.bM;
        this.a.am &= this.a.V ^ -1;
        this.a.am ^= this.a.bL;
        this.a.am = this.a.al & this.a.am;
        this.a.aC = this.a.az & (this.a.N ^ -1);
        this.a.aC ^= this.a.ad;
        this.a.aw ^= this.a.aC;
        this.a.bP = this.a.aw ^ this.a.bP;
        this.a.aw = this.a.az & (this.a.N ^ -1);
        this.a.at = this.a.N | this.a.aj;
        this.a.at = this.a.F & (this.a.at ^ -1);
        this.a.at = this.a.x | this.a.at;
        this.a.bu = this.a.N | this.a.an;
        this.a.ae = this.a.N | this.a.aT;
        this.a.ae ^= this.a.bV;
        this.a.ae = this.a.V & (this.a.ae ^ -1);
        this.a.ae = this.a.bu ^ this.a.ae;
        this.a.am = this.a.ae ^ this.a.am;
        this.a.an ^= this.a.N;
        this.a.an &= this.a.V;
        // (N | aT) ^ aT is N & ~aT. It is held in ae, which feeds the new an, bu and aT.
        this.a.ae = this.a.N | this.a.aT;
        this.a.ae ^= this.a.aT;
        this.a.an = this.a.ae ^ this.a.an;
        this.a.an = this.a.al & this.a.an;
        this.a.bu = this.a.ae & (this.a.V ^ -1);
        this.a.bu = this.a.bL ^ this.a.bu;
        this.a.bx = this.a.bu ^ this.a.bx;
        this.a.az &= this.a.N ^ -1;
        this.a.az ^= this.a.bV;
        this.a.bV = this.a.V & (this.a.az ^ -1);
        this.a.bV = this.a.bG ^ this.a.bV;
        this.a.bG = this.a.N | this.a.ad;
        this.a.bG = this.a.V & (this.a.bG ^ -1);
        this.a.bG = this.a.aC ^ this.a.bG;
        this.a.an ^= this.a.bG;
        this.a.bG = this.a.N | this.a.aj;
        this.a.aC = this.a.V & (this.a.N ^ -1);
        this.a.aC = this.a.aw ^ this.a.aC;
        this.a.aC = this.a.al & (this.a.aC ^ -1);
        this.a.aC ^= this.a.bV;
        this.a.bV = this.a.aj ^ this.a.N;
        this.a.ce ^= this.a.bV;
        this.a.ce = this.a.x | this.a.ce;
        this.a.aT ^= this.a.N;
        this.a.aT &= this.a.V;
        this.a.aT = this.a.ae ^ this.a.aT;
        this.a.aT = this.a.al & (this.a.aT ^ -1);
        this.a.aT = this.a.bH ^ this.a.aT;
        this.a.bH = this.a.bM ^ this.a.N;
        this.a.bH = this.a.V & (this.a.bH ^ -1);
        this.a.bH = this.a.az ^ this.a.bH;
        this.a.bH = this.a.al & this.a.bH;
        this.a.bM = this.a.bM & (this.a.N ^ -1);
        this.a.bM = this.a.F ^ this.a.bM;
        this.a.bM = this.a.V & (this.a.bM ^ -1);
        this.a.bH ^= this.a.bM;
        this.a.bM = this.a.aj & (this.a.N ^ -1);
        this.a.bM = this.a.F | this.a.bM;
        this.a.bM ^= this.a.bV;
        this.a.bM = this.a.x | this.a.bM;
        // aK, ap, bj, bI and aD are closed out with aL, which holds I ^ c, and bK, which holds (c
        // & ~I) ^ A. The last of them updates R.
        this.a.aK ^= this.a.aL;
        this.a.ap ^= this.a.aK;
        this.a.bj ^= this.a.ap;
        this.a.ap = this.a.k & this.a.aL;
        this.a.ap ^= this.a.bK;
        this.a.bI ^= this.a.ap;
        this.a.aD ^= this.a.bI;
        this.a.R ^= this.a.aD;
        // With the updated R, the values built from f and Z (bF, bi, bz, ci, cd, bo) are cleared
        // where R is set, selected by br and by J, and gated by B. These combinations update U, g
        // and u in turn.
        this.a.aD = this.a.bF & (this.a.R ^ -1);
        this.a.bI = this.a.bF & (this.a.R ^ -1);
        this.a.bI ^= this.a.cd;
        this.a.ap = this.a.br & this.a.bI;
        this.a.bK = this.a.bi & (this.a.R ^ -1);
        this.a.bK = this.a.br & this.a.bK;
        this.a.aK = this.a.bz & (this.a.R ^ -1);
        this.a.aK = this.a.ci ^ this.a.aK;
        this.a.aK = this.a.J & (this.a.aK ^ -1);
        this.a.az = this.a.R | this.a.f;
        this.a.az ^= this.a.Z;
        this.a.az = this.a.br & this.a.az;
        this.a.ae = this.a.f & (this.a.R ^ -1);
        this.a.ae ^= this.a.Z;
        this.a.aw = this.a.f & (this.a.R ^ -1);
        this.a.aw ^= this.a.bF;
        this.a.aw = this.a.br & this.a.aw;
        this.a.bu = this.a.f & (this.a.R ^ -1);
        this.a.bu ^= this.a.cd;
        this.a.aw ^= this.a.bu;
        this.a.aw = this.a.J & (this.a.aw ^ -1);
        this.a.bu = this.a.R | this.a.bi;
        this.a.bL = this.a.br & (this.a.bu ^ -1);
        this.a.ba = this.a.bz ^ this.a.R;
        this.a.bK ^= this.a.ba;
        this.a.ba = this.a.bF & (this.a.R ^ -1);
        this.a.ba ^= this.a.f;
        this.a.ba |= this.a.br;
        this.a.ba ^= this.a.ae;
        this.a.bJ = this.a.bo ^ this.a.R;
        this.a.bJ = this.a.br & this.a.bJ;
        this.a.bJ = this.a.aD ^ this.a.bJ;
        this.a.bJ = this.a.J & (this.a.bJ ^ -1);
        this.a.bJ ^= this.a.ba;
        this.a.ba = this.a.R | this.a.bo;
        this.a.ba = this.a.br & this.a.ba;
        this.a.ba ^= this.a.bI;
        this.a.aK = this.a.ba ^ this.a.aK;
        this.a.ba = this.a.f & (this.a.R ^ -1);
        this.a.ba ^= this.a.bo;
        this.a.ba = this.a.br & (this.a.ba ^ -1);
        this.a.bz = this.a.bz & (this.a.R ^ -1);
        this.a.bz ^= this.a.bF;
        this.a.bF = this.a.R | this.a.f;
        this.a.bF ^= this.a.bi;
        this.a.bF |= this.a.br;
        this.a.bF ^= this.a.bu;
        this.a.bF = this.a.J & this.a.bF;
        this.a.bF = this.a.bK ^ this.a.bF;
        this.a.bF = this.a.B & (this.a.bF ^ -1);
        this.a.cd = this.a.R | this.a.cd;
        this.a.cd ^= this.a.bi;
        this.a.ap = this.a.cd ^ this.a.ap;
        this.a.cd = this.a.ci ^ this.a.R;
        this.a.bK = this.a.br & this.a.cd;
        this.a.bK = this.a.ae ^ this.a.bK;
        this.a.ae = this.a.cd ^ this.a.br;
        this.a.aw = this.a.ae ^ this.a.aw;
        this.a.bF = this.a.aw ^ this.a.bF;
        this.a.bF ^= this.a.aI;
        this.a.cd = this.a.br & (this.a.cd ^ -1);
        this.a.cd = this.a.bz ^ this.a.cd;
        this.a.cd = this.a.J & this.a.cd;
        this.a.cd = this.a.ci ^ this.a.cd;
        this.a.cd = this.a.B & (this.a.cd ^ -1);
        // (f & ~R) ^ f equals f & R. For f = 1100 and R = 1010 that is 0100 ^ 1100 = 1000.
        this.a.ci = this.a.f & (this.a.R ^ -1);
        this.a.ci ^= this.a.f;
        this.a.ba = this.a.ci ^ this.a.ba;
        this.a.ba = this.a.J & (this.a.ba ^ -1);
        this.a.ba = this.a.ap ^ this.a.ba;
        this.a.cd = this.a.ba ^ this.a.cd;
        this.a.U ^= this.a.cd;
        this.a.cd = this.a.R | this.a.Z;
        this.a.cd = this.a.bi ^ this.a.cd;
        this.a.az = this.a.cd ^ this.a.az;
        this.a.az = this.a.J & (this.a.az ^ -1);
        this.a.az = this.a.bK ^ this.a.az;
        this.a.az &= this.a.B;
        this.a.az ^= this.a.bJ;
        this.a.g ^= this.a.az;
        this.a.az = this.a.R | this.a.f;
        this.a.bL = this.a.az ^ this.a.bL;
        // bo still holds f ^ Z. Clearing it where R is set and masking with J, bL and B produces
        // the value that updates u.
        this.a.bo &= this.a.R ^ -1;
        this.a.bo = this.a.J & this.a.bo;
        this.a.bo = this.a.bL ^ this.a.bo;
        this.a.bo = this.a.B & this.a.bo;
        this.a.bo = this.a.aK ^ this.a.bo;
        this.a.u ^= this.a.bo;
        // aL, which holds I ^ c, is masked by A and XORed with cb, which holds c & ~I. The result
        // closes aZ, which is ORed with bb, joined with bj, and used to update T.
        this.a.aL = this.a.A & this.a.aL;
        this.a.aL = this.a.cb ^ this.a.aL;
        this.a.aZ ^= this.a.aL;
        this.a.aZ = this.a.bb | this.a.aZ;
        this.a.aZ = this.a.bj ^ this.a.aZ;
        this.a.T ^= this.a.aZ;
        // The last four assignments give aZ = T | D, bj = D ^ (ab | aZ), aL = T ^ (ab | T) = ab &
        // ~T, and cb = T & ~ab. Nothing later in this method reads them, so they are the values
        // left in the state when it returns.
        this.a.aZ = this.a.T | this.a.D;
        this.a.bj = this.a.ab | this.a.aZ;
        this.a.bj = this.a.D ^ this.a.bj;
        this.a.aL = this.a.ab | this.a.T;
        this.a.aL = this.a.T ^ this.a.aL;
        this.a.cb = this.a.T & (this.a.ab ^ -1);
    }
}
