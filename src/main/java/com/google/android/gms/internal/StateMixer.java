/*
 * Runs one fixed, branch-free sequence of bitwise AND, OR, XOR and NOT steps over the integer
 * words of a shared BitsliceState, so every bit position of the words is an independent evaluation
 * of the same boolean circuit. The mixer keeps only the state reference it was built with.
 * processBlock reads the words as the caller left them and writes results back into that same
 * object. Most words act first as inputs, then as scratch slots, then as outputs, so the order of
 * the statements is part of the result. Words such as w29, w12 or w0 are updated by XOR with a
 * newly computed value, and the updated value then drives the groups of steps that follow.
 */
package com.google.android.gms.internal;

/**
 * Applies one fixed boolean circuit to the words of a bitsliced state.
 * The byte arrays passed to {@link #processBlock} are not read or written.
 */
final class StateMixer implements StateTransform {
    /**
     * The only link to the words being mixed: every read and write in processBlock goes through
     * this reference, so two mixers given the same object transform the same words.
     */
    private BitsliceState state;

    /**
     * Stores the reference as given, with no copy, so later changes made through the caller's
     * reference are seen by processBlock; a null state is accepted here and fails with a
     * NullPointerException only at the first field access in processBlock.
     */
    StateMixer(BitsliceState state) {
        this.state = state;
    }

    /**
     * Each call continues from the current word values, because the first steps read incoming
     * values such as w67, w114 and w78; calling it twice therefore applies the circuit twice to
     * evolving data, and null arrays cause no exception since the body never touches them.
     */
    @Override
    public final void processBlock(byte[] input, byte[] out) {
        // w67 becomes (((w67 & ~w34) ^ w139) | w105) ^ w69; for one bit with w67=1, w34=0, w139=1,
        // w105=0, w69=1 the steps give 1, 0, 0, 1.
        state.w67 &= ~state.w34;
        state.w67 ^= state.w139;
        state.w67 |= state.w105;
        state.w67 ^= state.w69;
        // The new w67 is folded into w64, and that into w45, which is read again in the steps
        // built on w29 and w53.
        state.w64 ^= state.w67;
        state.w45 ^= state.w64;
        // w114 and w96 are consumed here before they are reused as scratch just below, so this
        // chain must stay ahead of those reassignments; its result accumulates into w43.
        state.w114 |= state.w2;
        state.w114 ^= state.w94;
        state.w114 |= state.w34;
        state.w114 ^= state.w152;
        state.w96 ^= state.w114;
        state.w96 &= state.w10;
        state.w96 ^= state.w141;
        state.w43 ^= state.w96;
        // w78 absorbs w116 and the sum goes into w30 before either word is overwritten on the next
        // steps; moving this pair later would feed scratch values into w30.
        state.w78 ^= state.w116;
        state.w30 ^= state.w78;
        // From here w30 and w0 are combined with w62, w54, w38 and w46 into intermediate words
        // whose earlier contents are discarded; w78 is now 1 only where both w30 and w0 are 1.
        state.w78 = state.w30 & state.w0;
        state.w116 = state.w62 & (~state.w78);
        state.w96 = state.w62 & state.w78;
        state.w141 = state.w62 & state.w78;
        state.w141 = state.w54 & (~state.w141);
        state.w114 = state.w54 & state.w78;
        state.w152 = state.w0 & (~state.w78);
        // w94, w64, w67 and w152 all start from w62 & ~w152 and each then diverges; w152 is
        // overwritten last so the other three still read the value set just above.
        state.w94 = state.w62 & (~state.w152);
        state.w64 = state.w62 & (~state.w152);
        state.w64 ^= state.w30;
        state.w67 = state.w62 & (~state.w152);
        state.w67 ^= state.w78;
        state.w67 |= state.w54;
        state.w152 = state.w62 & (~state.w152);
        // A separate strand combines w30 with w160, w163, w38, w108, w6 and w59; its result w139
        // is kept unchanged until the w96 chain reads it.
        state.w69 = state.w30 | state.w160;
        state.w69 ^= state.w163;
        state.w69 ^= state.w38;
        state.w139 = state.w108 & (~state.w30);
        state.w139 &= state.w38;
        state.w139 ^= state.w163;
        // Wherever w6 is 1 the AND-NOT clears w139, so after the XOR those bits simply equal w69.
        state.w139 &= ~state.w6;
        state.w139 ^= state.w69;
        state.w69 = state.w160 & (~state.w30);
        state.w69 ^= state.w59;
        state.w69 &= state.w38;
        // w97 = w30 | w0 feeds w87, w111 and w162; with w62=0 and w97=1, w87 goes 0, then 1, then
        // w54 & ~1 = 0.
        state.w97 = state.w30 | state.w0;
        state.w87 = state.w62 & (~state.w97);
        state.w87 ^= state.w97;
        state.w87 = state.w54 & (~state.w87);
        state.w111 = state.w62 & state.w97;
        state.w111 ^= state.w30;
        // w114 still holds w54 & w78 here; it is widened by w111 and w38 and finished only after
        // the w46 mask near the w11 update.
        state.w114 ^= state.w111;
        state.w114 |= state.w38;
        state.w111 = state.w54 & state.w111;
        state.w162 = state.w97 | state.w54;
        // w116 still holds w62 & ~w78; after it absorbs the old w97, w97 is redefined from it, so
        // the value w30 | w0 is gone after this step.
        state.w116 ^= state.w97;
        state.w97 = state.w116 ^ state.w54;
        // w18 = w30 & ~w0 feeds w152, w130, w96 and w116 before being replaced by w62 & w18, so it
        // must be computed ahead of all of them.
        state.w18 = state.w30 & (~state.w0);
        state.w152 ^= state.w18;
        state.w152 &= ~state.w54;
        state.w152 ^= state.w153;
        state.w130 = state.w18 ^ state.w62;
        state.w111 ^= state.w130;
        state.w130 = state.w18 & (~state.w54);
        state.w130 ^= state.w116;
        state.w130 |= state.w38;
        state.w96 ^= state.w18;
        state.w116 = state.w62 & state.w18;
        state.w116 ^= state.w78;
        state.w116 = state.w54 & (~state.w116);
        state.w116 ^= state.w96;
        state.w116 &= ~state.w38;
        state.w116 ^= state.w97;
        state.w18 = state.w62 & state.w18;
        // w97 is redefined as w30 ^ w0, which is 1 exactly where one input is set (w30=1, w0=0
        // gives 1), and now drives w18, w96 and w99.
        state.w97 = state.w30 ^ state.w0;
        state.w18 ^= state.w97;
        state.w67 ^= state.w18;
        state.w67 &= ~state.w38;
        state.w96 = state.w62 & state.w97;
        state.w96 ^= state.w78;
        state.w99 = state.w62 & (~state.w97);
        state.w99 ^= state.w78;
        // The first three steps reduce to w60 & w30 & w38; the XOR pair around the w6 mask then
        // selects w30 where w6 is 1, so with w6=1 and w30=1 the final w78 = w14 & ~1 = 0.
        state.w78 = state.w60 & (~state.w30);
        state.w78 ^= state.w60;
        state.w78 &= state.w38;
        state.w78 ^= state.w30;
        state.w78 &= ~state.w6;
        state.w78 ^= state.w30;
        state.w78 = state.w14 & (~state.w78);
        // w147 = w0 & ~w30 is shared by w144, w99, w66 and w94; w62 & w147 is recomputed several
        // times because w99 and w144 are overwritten between uses.
        state.w147 = state.w0 & (~state.w30);
        state.w144 = state.w62 & state.w147;
        state.w66 = state.w54 & (~state.w144);
        state.w66 ^= state.w64;
        state.w66 |= state.w38;
        state.w66 ^= state.w111;
        state.w144 = state.w54 & state.w144;
        state.w144 ^= state.w99;
        state.w99 = state.w62 & state.w147;
        state.w99 ^= state.w97;
        state.w141 ^= state.w99;
        state.w141 |= state.w38;
        state.w99 = state.w62 & state.w147;
        state.w99 ^= state.w147;
        state.w99 = state.w54 & state.w99;
        state.w99 ^= state.w18;
        // w130, built from w18, w116 and w38, takes w99, is masked by w46, takes w66 and is XORed
        // into w121; w161, w76 and w130 then read the updated w121.
        state.w130 ^= state.w99;
        state.w130 &= state.w46;
        state.w130 ^= state.w66;
        state.w121 ^= state.w130;
        state.w161 |= state.w121;
        state.w76 &= ~state.w121;
        state.w130 = state.w121 | state.w157;
        // Where w46 is 0 the AND-NOT step leaves 0, so w9 changes by w116 alone at those bits.
        state.w66 = state.w54 & state.w147;
        state.w66 ^= state.w153;
        state.w66 &= ~state.w38;
        state.w66 ^= state.w144;
        state.w66 = state.w46 & (~state.w66);
        state.w66 ^= state.w116;
        state.w9 ^= state.w66;
        // The new w9 with w134, w115 and w89 yields scratch words (w116, w144, w153, w99, w18,
        // w97, w64, w143, w124, w164, w86, w111, w137, w151) that are later combined with w96 and
        // w63.
        state.w66 = state.w9 & state.w134;
        // w116 and w144 get the same value because each is extended differently: w116 by w74 and
        // w144 by w151.
        state.w116 = state.w66 & (~state.w115);
        state.w144 = state.w66 & (~state.w115);
        state.w137 ^= state.w66;
        state.w66 = state.w9 & (~state.w134);
        state.w153 = state.w66 & (~state.w115);
        state.w153 ^= state.w66;
        state.w99 = state.w66 ^ state.w115;
        state.w18 = state.w89 & (~state.w99);
        state.w97 = state.w89 & state.w99;
        state.w97 ^= state.w137;
        state.w66 &= state.w89;
        state.w66 ^= state.w153;
        // w151 is read here with its incoming value, XORed with w134 ^ w9, and becomes the base of
        // w111 and w64.
        state.w153 = state.w134 ^ state.w9;
        state.w137 = state.w153 & (~state.w89);
        state.w151 ^= state.w153;
        state.w111 = state.w89 & state.w151;
        state.w64 = state.w89 & (~state.w151);
        state.w64 ^= state.w9;
        state.w74 = state.w134 | state.w9;
        state.w124 = state.w74 & (~state.w9);
        state.w143 = state.w89 | state.w124;
        state.w143 ^= state.w99;
        // w164 takes its incoming value XOR w74 & ~w9; w124 reads that sum before w164 is narrowed
        // by w89, so the order of these three steps decides which word sees the unmasked value.
        state.w164 ^= state.w124;
        state.w124 = state.w164 & state.w89;
        state.w124 ^= state.w9;
        state.w164 &= state.w89;
        state.w116 ^= state.w74;
        state.w164 ^= state.w116;
        state.w86 ^= state.w74;
        state.w86 &= ~state.w89;
        state.w116 = state.w9 & (~state.w115);
        state.w116 ^= state.w134;
        state.w116 &= ~state.w89;
        state.w116 ^= state.w151;
        // w151 is reused as w134 & ~w9 and feeds w144 (and through it w18, w111, w137) and w158;
        // it is reassigned only after all of them have read it.
        state.w151 = state.w134 & (~state.w9);
        state.w144 ^= state.w151;
        state.w18 ^= state.w144;
        state.w144 = state.w151 & (~state.w115);
        state.w144 ^= state.w74;
        state.w111 ^= state.w144;
        state.w137 ^= state.w144;
        state.w151 &= ~state.w115;
        state.w151 ^= state.w9;
        state.w158 ^= state.w151;
        state.w151 = state.w9 ^ state.w115;
        state.w151 |= state.w89;
        state.w151 ^= state.w153;
        // w94 still holds w62 & ~w152 from the start; with w147 and w54 it completes w67's term,
        // and w94 is then reused for a strand on w126, w30, w38 and w6.
        state.w94 ^= state.w147;
        state.w94 &= state.w54;
        state.w94 ^= state.w96;
        state.w67 ^= state.w94;
        state.w94 = state.w126 ^ state.w30;
        state.w94 &= ~state.w38;
        state.w94 ^= state.w126;
        state.w94 |= state.w6;
        // The incoming w65 absorbs w60 & ~w30 and is ORed with w6; it then waits until w14 and w59
        // finish it much later.
        state.w126 = state.w60 & (~state.w30);
        state.w65 ^= state.w126;
        state.w65 |= state.w6;
        // The new w96 is a w6-dependent term from w126, w38 and w163, masked by w14, then XORed
        // with w139 and the incoming w33; it selects the next block together with w41, w57 and w3.
        state.w96 = state.w126 & state.w38;
        state.w96 ^= state.w163;
        state.w96 |= state.w6;
        state.w96 ^= state.w126;
        state.w96 = state.w14 & state.w96;
        state.w96 ^= state.w139;
        state.w96 ^= state.w33;
        // w164 is finished with the old w137 before w137 is reassigned just below; that old value
        // is not read again.
        state.w164 &= ~state.w96;
        state.w164 ^= state.w137;
        // w137 is first w96 & ~w41 and then w41 | w96, so w139, w13 and the words after them must
        // stay between the matching assignments.
        state.w137 = state.w96 & (~state.w41);
        state.w139 = state.w57 & state.w137;
        state.w137 ^= state.w57;
        state.w13 ^= state.w137;
        state.w158 |= state.w96;
        state.w137 = state.w41 | state.w96;
        state.w126 = state.w57 & (~state.w137);
        state.w126 ^= state.w96;
        state.w126 &= state.w3;
        state.w163 = state.w57 & state.w137;
        state.w147 = state.w57 & (~state.w137);
        // w153 reads the incoming w128, which the very next step replaces with w137 & ~w96;
        // swapping the two steps would change w153.
        state.w153 = state.w3 & (~state.w147);
        state.w153 ^= state.w128;
        state.w128 = state.w137 & (~state.w96);
        state.w144 = state.w137 ^ state.w57;
        state.w74 = state.w3 | state.w144;
        // The incoming w131 is read once, folded into w126, and rebuilt as w96 & w41; w126 then
        // waits until it is combined into w151 after the w49 update.
        state.w131 = state.w137 ^ state.w131;
        state.w126 ^= state.w131;
        state.w131 = state.w96 & state.w41;
        state.w99 = state.w3 | state.w131;
        state.w100 = state.w131 ^ state.w57;
        state.w100 ^= state.w3;
        state.w138 = state.w96 & (~state.w131);
        state.w139 ^= state.w138;
        // w72 and w150 start from their incoming values XOR w138 (w96 & ~w131); with w96=1 and
        // w131=0 that term is 1 and flips the incoming bit before w3 and w57 are applied.
        state.w72 = state.w138 ^ state.w72;
        state.w72 = state.w3 | state.w72;
        state.w72 = state.w57 ^ state.w72;
        state.w150 = state.w138 ^ state.w150;
        state.w138 = state.w3 & (~state.w150);
        // w106 = w41 ^ w96 feeds w163, w155 and w150 before being narrowed to w57 & ~w106 and
        // extended with w137, w3 and w147.
        state.w106 = state.w41 ^ state.w96;
        state.w163 = state.w106 ^ state.w163;
        state.w163 = state.w3 | state.w163;
        state.w155 = state.w57 & state.w106;
        state.w155 ^= state.w131;
        state.w155 &= ~state.w3;
        state.w155 ^= state.w150;
        state.w150 = state.w57 & state.w106;
        state.w150 ^= state.w128;
        state.w150 = state.w3 & (~state.w150);
        state.w106 = state.w57 & (~state.w106);
        state.w106 ^= state.w137;
        state.w106 = state.w3 | state.w106;
        state.w106 ^= state.w147;
        state.w79 = state.w96 ^ state.w79;
        state.w163 ^= state.w79;
        state.w127 = state.w79 ^ state.w127;
        // w124, w18, w64, w111 and w86 from the w9 block each get their w96-dependent term here
        // and are finished later with w63 terms.
        state.w124 = state.w96 | state.w124;
        state.w124 = state.w66 ^ state.w124;
        state.w66 = state.w3 & (~state.w96);
        state.w66 ^= state.w139;
        state.w18 &= ~state.w96;
        state.w18 ^= state.w97;
        state.w64 &= ~state.w96;
        state.w64 ^= state.w151;
        state.w151 = state.w57 & (~state.w96);
        state.w151 ^= state.w96;
        state.w150 ^= state.w151;
        state.w151 = state.w3 | state.w151;
        state.w111 &= ~state.w96;
        state.w111 ^= state.w116;
        state.w86 |= state.w96;
        state.w86 ^= state.w143;
        // The w30 strand resumes with w75, w59, w108, w160 and w38; the incoming w71 absorbs (w75
        // & ~w30) ^ w59 and is used again in the w108 chain.
        state.w143 = state.w75 & (~state.w30);
        state.w143 ^= state.w59;
        state.w59 = state.w143 & state.w38;
        state.w71 ^= state.w143;
        state.w143 = state.w108 & (~state.w30);
        state.w143 ^= state.w160;
        state.w59 ^= state.w143;
        state.w59 |= state.w6;
        state.w75 &= ~state.w30;
        state.w75 ^= state.w108;
        state.w75 &= state.w38;
        // w160 = w30 ^ w62 closes w162 and then w141, and w87 and then w114; w114 passes the w46
        // AND-NOT, takes w67 and updates w11.
        state.w160 = state.w30 ^ state.w62;
        state.w162 ^= state.w160;
        state.w141 ^= state.w162;
        state.w87 ^= state.w160;
        state.w114 ^= state.w87;
        state.w114 = state.w46 & (~state.w114);
        state.w114 ^= state.w67;
        state.w11 ^= state.w114;
        // w114 and then w75 are both set to w30 | w60 but joined with different words, w92 and
        // w22; w69 and w75 take the w92 version before w114 is reused.
        state.w114 = state.w30 | state.w60;
        state.w114 ^= state.w92;
        state.w69 ^= state.w114;
        state.w75 ^= state.w114;
        state.w59 ^= state.w75;
        state.w75 = state.w30 | state.w60;
        state.w75 ^= state.w22;
        state.w75 &= ~state.w38;
        state.w75 |= state.w6;
        state.w75 ^= state.w69;
        // This zeroes w75 wherever w14 is 0; the value waits for the w108 chain before it reaches
        // w55.
        state.w75 = state.w14 & (~state.w75);
        state.w69 = state.w108 | state.w30;
        state.w69 &= state.w38;
        state.w69 ^= state.w143;
        // w94 absorbs w69, w78 absorbs w94 and the total updates w29, which with w45, w121 and w37
        // drives the next block.
        state.w94 ^= state.w69;
        state.w78 ^= state.w94;
        state.w29 ^= state.w78;
        state.w78 = state.w45 ^ state.w29;
        // w95 and w113 combine their incoming values with w29; w73 takes w95 & ~w121 before w95
        // becomes w121 & ~w95, so w95=1, w121=0 gives w73=1 and then w95=0.
        state.w95 |= state.w29;
        state.w95 = state.w73 ^ state.w95;
        state.w73 = state.w95 & (~state.w121);
        state.w95 = state.w121 & (~state.w95);
        state.w113 = state.w113 & (~state.w29);
        state.w113 ^= state.w110;
        state.w73 ^= state.w113;
        state.w34 ^= state.w73;
        state.w95 ^= state.w113;
        state.w149 ^= state.w95;
        // The incoming w145 and w85 are split on w121 the same way, finished with (w107 | w29) ^
        // w120, and written to w62 and w52.
        state.w145 = state.w145 & (~state.w29);
        state.w145 ^= state.w85;
        state.w85 = state.w145 & (~state.w121);
        state.w145 = state.w121 & (~state.w145);
        // These words are functions of w45, w29 and w37 used by the w53 block; w143 reduces to w45
        // & ~w29, so w45=1, w29=0 gives 1.
        state.w95 = state.w45 & (~state.w29);
        state.w113 = state.w95 & (~state.w37);
        state.w73 = state.w95 & (~state.w37);
        state.w110 = state.w45 & state.w29;
        state.w94 = state.w29 & (~state.w110);
        state.w69 = state.w37 | state.w94;
        state.w143 = state.w29 | state.w45;
        state.w143 = state.w143 & (~state.w29);
        state.w107 |= state.w29;
        state.w107 ^= state.w120;
        state.w85 ^= state.w107;
        // w62 is written only after every read of it as an input in the w30 block, so this step
        // must stay after those reads.
        state.w62 ^= state.w85;
        state.w145 ^= state.w107;
        state.w52 ^= state.w145;
        state.w145 = state.w29 & (~state.w45);
        // The incoming w122 is XORed with w30 and carried into w68 with w38, w152 and the w46
        // mask; w68 then updates w61, which drives the block on w15, w31, w23, w7 and w39.
        state.w122 = state.w30 ^ state.w122;
        state.w68 ^= state.w122;
        state.w68 &= ~state.w38;
        state.w68 ^= state.w152;
        state.w68 = state.w46 & state.w68;
        state.w68 ^= state.w141;
        state.w61 ^= state.w68;
        // Several w15/w61 products are computed repeatedly into w141, w152, w160, w162, w107 and
        // w139 because each copy is later modified in a different way.
        state.w68 = state.w31 | state.w61;
        state.w141 = state.w15 & (~state.w61);
        state.w152 = state.w15 & (~state.w61);
        state.w122 = state.w15 & state.w61;
        state.w122 = state.w31 & (~state.w122);
        state.w133 ^= state.w61;
        // w61 is split by w23 into w107 and w67; w61=1, w23=1 gives w107=0, w67=1 and w120 = w61 &
        // ~w107 = 1.
        state.w107 = state.w61 & (~state.w23);
        state.w85 = state.w15 & state.w107;
        state.w120 = state.w61 & (~state.w107);
        state.w114 = state.w31 & (~state.w120);
        state.w92 = state.w15 & (~state.w107);
        state.w92 = state.w107 ^ state.w92;
        state.w67 = state.w61 & state.w23;
        state.w87 = state.w67 ^ state.w15;
        state.w68 = state.w87 ^ state.w68;
        state.w87 &= state.w31;
        state.w160 = state.w15 & state.w61;
        state.w162 = state.w15 & (~state.w61);
        state.w162 &= state.w31;
        // w162 reads the incoming w140 before w140 is reassigned just below; the result is then
        // masked as w7 & ~w162.
        state.w162 ^= state.w140;
        state.w162 = state.w7 & (~state.w162);
        state.w140 = state.w15 & (~state.w61);
        state.w140 = state.w107 ^ state.w140;
        state.w107 = state.w15 & state.w61;
        state.w107 ^= state.w67;
        state.w116 = state.w107 & state.w31;
        state.w97 = state.w107 & (~state.w31);
        state.w97 = state.w107 ^ state.w97;
        state.w97 = state.w7 & state.w97;
        // The inner XOR leaves w107 & w31, so w97 is 1 where w39 is set or where w7, w107 and w31
        // all are.
        state.w97 = state.w39 | state.w97;
        state.w107 = state.w15 & state.w61;
        state.w139 = state.w15 & (~state.w61);
        state.w139 ^= state.w67;
        state.w139 &= state.w31;
        state.w139 ^= state.w133;
        state.w139 = state.w7 & state.w139;
        // w133 is redefined as w23 ^ w61 for w107, w67, w141 and w87; its previous value was
        // consumed by w139 just above.
        state.w133 = state.w23 ^ state.w61;
        state.w107 = state.w133 ^ state.w107;
        state.w107 = state.w107 & (~state.w31);
        state.w107 = state.w140 ^ state.w107;
        state.w67 = state.w15 & (~state.w133);
        state.w67 &= state.w31;
        state.w141 ^= state.w133;
        state.w116 = state.w141 ^ state.w116;
        state.w116 = state.w7 & state.w116;
        state.w116 = state.w68 ^ state.w116;
        state.w87 = state.w133 ^ state.w87;
        // The incoming w136 absorbs w87 and later joins w122 with w28; the finished w122 is read
        // by the w98, w161 and w88 steps near the end.
        state.w136 = state.w87 ^ state.w136;
        // w87 holds w61 & ~w110, with w110 = w45 & w29, until the w53 block adds its w95 term.
        state.w87 = state.w61 & (~state.w110);
        state.w133 = state.w23 & (~state.w61);
        state.w68 = state.w31 & (~state.w133);
        state.w68 ^= state.w140;
        state.w68 = state.w7 & state.w68;
        state.w152 ^= state.w133;
        state.w140 = state.w31 & (~state.w152);
        state.w140 ^= state.w120;
        state.w68 = state.w140 ^ state.w68;
        // Where w39 is 1 the masked term drops out, so w68 reduces to w116 and w50 changes by w116
        // at those bits.
        state.w68 = state.w68 & (~state.w39);
        state.w68 = state.w116 ^ state.w68;
        state.w50 = state.w68 ^ state.w50;
        state.w152 = state.w31 & (~state.w152);
        state.w152 = state.w92 ^ state.w152;
        state.w162 = state.w152 ^ state.w162;
        state.w152 = state.w133 | state.w61;
        state.w160 = state.w152 ^ state.w160;
        state.w122 ^= state.w160;
        state.w122 = state.w7 & state.w122;
        state.w122 = state.w114 ^ state.w122;
        // Where w39 is 1 the OR makes w122 all ones, so those bits end as ~(w136 ^ w28).
        state.w122 = state.w122 | state.w39;
        state.w122 ^= state.w136;
        state.w122 ^= state.w28;
        state.w85 ^= state.w152;
        state.w67 = state.w85 ^ state.w67;
        state.w139 ^= state.w67;
        state.w139 = state.w139 & (~state.w39);
        state.w139 = state.w162 ^ state.w139;
        // w54 is rewritten only after the w30 block has finished reading it; the new value is read
        // by the w0 steps near the end.
        state.w54 ^= state.w139;
        state.w139 = state.w15 & state.w133;
        state.w139 ^= state.w133;
        state.w139 = state.w7 & (~state.w139);
        state.w139 ^= state.w107;
        state.w97 ^= state.w139;
        state.w32 ^= state.w97;
        // The incoming w108 is read for the last time here, then carries w60, w38, w6 and w71 into
        // w75, and the sum updates w55, read next by w48 and w91.
        state.w108 = state.w108 & (~state.w30);
        state.w108 = state.w60 ^ state.w108;
        state.w108 &= state.w38;
        state.w108 |= state.w6;
        state.w108 ^= state.w71;
        state.w75 ^= state.w108;
        state.w55 ^= state.w75;
        state.w48 = state.w48 & (~state.w55);
        state.w91 = state.w55 & (~state.w91);
        // w75 restarts as w38 & ~(w30 | w60) to finish w65 with w14 and w59; the result updates
        // w51, which with w5, w27 and w121 drives the next block.
        state.w75 = state.w30 | state.w60;
        state.w75 = state.w38 & (~state.w75);
        state.w65 ^= state.w75;
        state.w65 = state.w14 & state.w65;
        state.w65 ^= state.w59;
        state.w51 ^= state.w65;
        // The incoming w142 absorbs w51 and is used again only as the last term of w139 at the end
        // of this block.
        state.w142 = state.w51 ^ state.w142;
        // w59 and w65 both become w27 | w5 | w51; w59 then ORs in w121, while w65 later takes w139
        // and the w121 mask.
        state.w65 = state.w5 | state.w51;
        state.w59 = state.w27 | state.w65;
        state.w59 = state.w121 | state.w59;
        state.w65 = state.w27 | state.w65;
        state.w75 = state.w51 & (~state.w5);
        state.w108 = state.w75 & (~state.w27);
        state.w71 = state.w75 & (~state.w121);
        state.w97 = state.w75  ^ state.w27;
        state.w97 ^= state.w121;
        state.w139 = state.w51 & (~state.w75);
        state.w107 = state.w121 | state.w139;
        state.w107 = state.w51 ^ state.w107;
        state.w133 = state.w139 ^ state.w27;
        state.w133 &= ~state.w121;
        state.w133 ^= state.w157;
        state.w65 ^= state.w139;
        state.w65 &= ~state.w121;
        state.w65 = state.w51 ^ state.w65;
        state.w139 = state.w75 & (~state.w27);
        // w157 was already consumed by w130 and w133; it is rebuilt as w27 | w75 for w76 and then
        // as w51 & ~w27.
        state.w157 = state.w27 | state.w75;
        state.w76 ^= state.w157;
        state.w157 = state.w51 & (~state.w27);
        state.w162 = state.w51 & state.w5;
        state.w67 = state.w5 ^ state.w51;
        state.w85 = state.w67 & (~state.w27);
        state.w85 ^= state.w162;
        state.w161 ^= state.w85;
        state.w85 = state.w67 & (~state.w27);
        state.w85 = state.w75 ^ state.w85;
        state.w157 ^= state.w67;
        state.w157 |= state.w121;
        state.w75 = state.w5 & (~state.w51);
        // w27 | w75 is computed twice because the first copy goes into w157 before the second is
        // XORed with w5 for w152 and w71.
        state.w162 = state.w27 | state.w75;
        state.w162 = state.w67 ^ state.w162;
        state.w157 ^= state.w162;
        state.w162 = state.w27 | state.w75;
        state.w162 = state.w5 ^ state.w162;
        state.w152 = state.w121 | state.w162;
        state.w71 ^= state.w162;
        // w162 & ~w27 is recomputed three times, for w130 and w59, for w152 and for w136, because
        // w136 is modified after each use.
        state.w162 = state.w75 | state.w51;
        state.w136 = state.w162 & (~state.w27);
        state.w130 ^= state.w136;
        state.w59 ^= state.w136;
        state.w136 = state.w162 & (~state.w27);
        state.w136 = state.w51 ^ state.w136;
        state.w152 ^= state.w136;
        state.w136 = state.w162 & (~state.w27);
        state.w136 = state.w67 ^ state.w136;
        state.w136 |= state.w121;
        state.w139 ^= state.w162;
        state.w136 ^= state.w139;
        state.w139 = state.w75 & (~state.w27);
        state.w139 = state.w67 ^ state.w139;
        state.w139 |= state.w121;
        state.w139 ^= state.w142;
        // w108 still holds (w51 & ~w5) & ~w27 while w75 now is w5 & ~w51; with w5=1, w51=0, w27=0,
        // w121=0 the result is 0 ^ 1 ^ 0 = 1.
        state.w108 ^= state.w75;
        state.w108 ^= state.w121;
        // A new block starts from incoming w1, w17, w25, w33, w80, w63 and w103; its w12 update,
        // with w4, w101, w36, w112, w146, w20 and w28, drives the steps up to the w63 update.
        state.w1 = state.w17 & (~state.w1);
        state.w25 = state.w1 & (~state.w25);
        state.w25 = state.w33 & (~state.w25);
        state.w80 ^= state.w25;
        state.w80 |= state.w63;
        state.w80 ^= state.w103;
        state.w12 ^= state.w80;
        // w80 is 1 only where w12 is 1 and both w101 and w36 are 0; it waits for the w129 term.
        state.w80 = state.w12 & (~state.w101);
        state.w80 = state.w80 & (~state.w36);
        state.w103 = state.w12 & state.w4;
        state.w103 = state.w20 ^ state.w103;
        state.w25 = state.w4 ^ state.w12;
        // The XOR reduces to w12 | w112, so w12=0, w112=1, w36=0 gives w33=1.
        state.w33 = state.w12 & (~state.w112);
        state.w33 ^= state.w112;
        state.w33 |= state.w36;
        state.w1 = state.w12 & state.w4;
        state.w1 = state.w70 ^ state.w1;
        // w17 and the later w70 both use w70 | w36; w17 adds w25 (w4 ^ w12), while w70 adds w1 and
        // then w28.
        state.w70 = state.w12 & (~state.w146);
        state.w70 ^= state.w112;
        state.w17 = state.w70 | state.w36;
        state.w17 = state.w25 ^ state.w17;
        state.w70 |= state.w36;
        state.w70 = state.w1 ^ state.w70;
        state.w70 |= state.w28;
        state.w1 = state.w12 & (~state.w20);
        state.w1 = state.w98 ^ state.w1;
        state.w33 = state.w1 ^ state.w33;
        state.w104 = state.w12 & state.w104;
        state.w104 |= state.w36;
        state.w1 = state.w12 & (~state.w4);
        state.w1 = state.w146 ^ state.w1;
        state.w104 = state.w1 ^ state.w104;
        state.w70 = state.w104 ^ state.w70;
        // The incoming w129 completes w80 through w101; w129 is then rebuilt from w146, w36, w103,
        // w28 and w17 for the w80 and w58 steps near the end.
        state.w129 = state.w12 & (~state.w129);
        state.w129 = state.w101 ^ state.w129;
        state.w80 = state.w129 ^ state.w80;
        state.w129 = state.w12 & (~state.w146);
        state.w129 = state.w129 & (~state.w36);
        state.w129 = state.w103 ^ state.w129;
        state.w129 = state.w129 & (~state.w28);
        state.w129 = state.w17 ^ state.w129;
        // w146 is overwritten only after its reads above; the new value feeds w77 here and w88
        // near the end.
        state.w146 = state.w12 & state.w146;
        state.w146 = state.w112 ^ state.w146;
        state.w77 = state.w146 ^ state.w77;
        state.w77 |= state.w28;
        state.w77 = state.w33 ^ state.w77;
        // The new w63 and w31 split w39 and w55 into the scratch words used for w48, w124, w64,
        // w125 and w116.
        state.w33 = state.w58 & (~state.w77);
        state.w33 = state.w70 ^ state.w33;
        state.w63 ^= state.w33;
        state.w33 = state.w31 & (~state.w63);
        state.w112 = state.w39 & (~state.w33);
        state.w17 = state.w33 ^ state.w39;
        state.w17 = state.w17 & (~state.w55);
        state.w103 = state.w39 & state.w33;
        state.w103 = state.w103 & (~state.w55);
        state.w103 ^= state.w33;
        state.w101 = state.w31 & (~state.w33);
        state.w104 = state.w39 & (~state.w101);
        state.w104 ^= state.w101;
        state.w101 = state.w39 & (~state.w101);
        state.w101 = state.w55 | state.w101;
        state.w1 = state.w39 & (~state.w33);
        // w63 ^ w31 feeds w25, w142, w67 and w112 before w98 is replaced twice, first for w48 and
        // then by a w31/w39/w55 term.
        state.w98 = state.w63 ^ state.w31;
        state.w25 = state.w39 & state.w98;
        state.w25 ^= state.w33;
        state.w142 = state.w39 & state.w98;
        state.w67 = state.w98 ^ state.w39;
        state.w67 = state.w67 & (~state.w55);
        state.w112 = state.w98 ^ state.w112;
        state.w101 = state.w112 ^ state.w101;
        state.w98 = state.w39 & (~state.w98);
        state.w98 ^= state.w33;
        state.w48 ^= state.w98;
        // w48 holds its earlier w48 & ~w55 value plus w98 and is masked by w47; the w17 term is
        // added after w142 is ready.
        state.w48 = state.w47 & (~state.w48);
        state.w98 = state.w63 & state.w31;
        state.w98 = state.w39 & state.w98;
        state.w98 = state.w31 ^ state.w98;
        state.w98 = state.w55 | state.w98;
        state.w33 = state.w39 & (~state.w63);
        state.w98 ^= state.w33;
        // Words left from the w9 block are finished with w63 here: w124 into w12, w164 into w30,
        // w111 into w26 and w158 into w40.
        state.w124 = state.w63 & (~state.w124);
        state.w124 = state.w64 ^ state.w124;
        state.w12 ^= state.w124;
        state.w164 = state.w164 & (~state.w63);
        state.w164 = state.w86 ^ state.w164;
        // w30 is updated after its last read as an input in the early blocks; the new value feeds
        // the w60, w22 and w14 steps.
        state.w30 ^= state.w164;
        // w164 is reused as w63 | w31 only after its earlier value has gone into w30; it also
        // updates the incoming w118 and w125.
        state.w164 = state.w63 | state.w31;
        state.w118 ^= state.w164;
        state.w124 = state.w55 & (~state.w118);
        state.w124 ^= state.w104;
        state.w124 = state.w47 & (~state.w124);
        state.w118 |= state.w55;
        state.w64 = state.w55 & (~state.w164);
        state.w64 ^= state.w112;
        state.w64 = state.w47 & state.w64;
        state.w112 = state.w39 & state.w63;
        state.w111 = state.w63 & (~state.w111);
        state.w111 = state.w86 ^ state.w111;
        state.w26 ^= state.w111;
        // The new w26 with w50 and w34 gives w111, w86, w33, w162, w114, w160 and w92 for the w105
        // and w4 blocks.
        state.w111 = state.w50 & state.w26;
        state.w86 = state.w34 ^ state.w26;
        state.w33 = state.w34 & state.w26;
        state.w162 = state.w34 & (~state.w26);
        state.w114 = state.w26 | state.w162;
        state.w160 = state.w26 & (~state.w34);
        state.w92 = state.w26 | state.w34;
        state.w68 = state.w39 & (~state.w63);
        state.w68 = state.w63 ^ state.w68;
        state.w116 = state.w68 & (~state.w55);
        state.w158 = state.w63 & state.w158;
        state.w158 = state.w18 ^ state.w158;
        state.w40 ^= state.w158;
        // The incoming w123 absorbs w63 and updates w91 (w55 & ~w91); with w47 this gives w67,
        // which ends in w60.
        state.w123 = state.w63 ^ state.w123;
        state.w91 ^= state.w123;
        state.w67 = state.w123 ^ state.w67;
        state.w67 = state.w47 & state.w67;
        state.w67 = state.w91 ^ state.w67;
        // w91 becomes w63 & ~w31; w142 must use it before w17 and then w48 are completed.
        state.w91 = state.w63 & (~state.w31);
        state.w142 = state.w91 ^ state.w142;
        state.w17 = state.w142 ^ state.w17;
        state.w48 ^= state.w17;
        state.w125 = state.w91 ^ state.w125;
        state.w125 = state.w125 & (~state.w55);
        state.w125 = state.w25 ^ state.w125;
        state.w125 = state.w47 & state.w125;
        state.w125 = state.w103 ^ state.w125;
        // Where w89 is 1 the OR makes the term all ones, so w8 changes by ~w112 there; elsewhere
        // it changes by w112 XOR the w47 term.
        state.w125 = state.w89 | state.w125;
        state.w112 = state.w91 ^ state.w112;
        state.w112 = state.w47 & (~state.w112);
        state.w112 = state.w101 ^ state.w112;
        state.w125 = state.w112 ^ state.w125;
        state.w8 ^= state.w125;
        state.w125 = state.w39 & state.w91;
        state.w125 = state.w91 ^ state.w125;
        state.w125 = state.w125 & (~state.w55);
        state.w125 = state.w164 ^ state.w125;
        state.w124 = state.w125 ^ state.w124;
        // Where w89 is 1 the masked part is 0, leaving w124 = w48 ^ w58 at those bits.
        state.w124 = state.w124 & (~state.w89);
        state.w124 ^= state.w48;
        state.w124 ^= state.w58;
        state.w1 = state.w91 ^ state.w1;
        state.w116 = state.w1 ^ state.w116;
        state.w64 = state.w116 ^ state.w64;
        // w91 | w31 goes through masks by w55, w47 and w89, takes w67 and updates w60, which is
        // then split with w30.
        state.w91 = state.w31 | state.w91;
        state.w116 = state.w91 ^ state.w39;
        state.w116 &= ~state.w55;
        state.w116 = state.w68 ^ state.w116;
        state.w116 = state.w47 & (~state.w116);
        state.w116 = state.w98 ^ state.w116;
        state.w116 = state.w89 | state.w116;
        state.w116 ^= state.w67;
        state.w60 ^= state.w116;
        // w116 reduces to w30 & ~w60; w68 and w48 both start as w60 & ~w30 because w68 later takes
        // w22 and w48 takes w77.
        state.w116 = state.w30 | state.w60;
        state.w116 ^= state.w60;
        state.w67 = state.w60 & (~state.w30);
        state.w98 = state.w60 & (~state.w122);
        state.w68 = state.w60 & (~state.w30);
        state.w1 = state.w30 | state.w60;
        state.w48 = state.w60 & (~state.w30);
        // w91 finishes w118, which holds the incoming value XOR w164 OR w55, with w47 and w89, and
        // the result updates w10.
        state.w91 = state.w39 & state.w91;
        state.w91 = state.w164 ^ state.w91;
        state.w118 = state.w91 ^ state.w118;
        state.w118 = state.w47 & state.w118;
        state.w91 = state.w55 | state.w91;
        state.w91 = state.w104 ^ state.w91;
        state.w118 = state.w91 ^ state.w118;
        state.w118 = state.w118 & (~state.w89);
        state.w118 ^= state.w64;
        state.w10 ^= state.w118;
        // The w77 value built from w146, w28 and w33 is masked by w58 and updates w53, which with
        // w29, w45, w37, w110, w61 and w7 drives the updates of w2, w4, w16 and w22.
        state.w77 = state.w77 & (~state.w58);
        state.w77 = state.w70 ^ state.w77;
        state.w53 ^= state.w77;
        state.w77 = state.w29 ^ state.w53;
        state.w77 = state.w77 & (~state.w37);
        state.w70 = state.w53 & state.w110;
        state.w70 = state.w70 & (~state.w37);
        state.w118 = state.w53 & state.w145;
        state.w118 ^= state.w78;
        state.w118 = state.w118 & (~state.w37);
        state.w64 = state.w53 & state.w78;
        state.w64 ^= state.w78;
        state.w91 = state.w53 & (~state.w29);
        state.w91 = state.w91 & state.w37;
        state.w104 = state.w53 & (~state.w45);
        state.w113 = state.w104 ^ state.w113;
        state.w113 = state.w61 & state.w113;
        state.w104 = state.w53 & (~state.w45);
        state.w104 = state.w94 ^ state.w104;
        state.w118 ^= state.w104;
        state.w113 = state.w118 ^ state.w113;
        // Where w7 is 1 the OR makes w113 all ones, so w2 changes by the complement of the w104
        // term at those bits.
        state.w113 |= state.w7;
        state.w118 = state.w95 ^ state.w53;
        state.w118 = state.w118 ^ state.w37;
        state.w104 = state.w53 & (~state.w29);
        state.w104 = state.w29 ^ state.w104;
        state.w164 = state.w104 & (~state.w37);
        state.w164 ^= state.w78;
        state.w104 = state.w37 | state.w104;
        state.w104 = state.w53 ^ state.w104;
        state.w104 = state.w61 & state.w104;
        state.w104 = state.w164 ^ state.w104;
        state.w113 = state.w104 ^ state.w113;
        state.w2 ^= state.w113;
        // w125 reduces to w2 & w149 (w2=1, w149=1 gives 1 ^ 0 = 1); w164 and w101 bring in w162,
        // w160 and w10 for the w105 block.
        state.w113 = state.w2 & (~state.w149);
        state.w104 = state.w2 & (~state.w149);
        state.w164 = state.w162 & state.w2;
        state.w164 = state.w10 | state.w164;
        state.w125 = state.w2 & (~state.w149);
        state.w125 = state.w2 ^ state.w125;
        state.w112 = state.w86 & (~state.w2);
        state.w101 = state.w2 & (~state.w160);
        state.w101 = state.w101 & (~state.w10);
        // w73, which starts as w95 & ~w37, gathers w103, w61 and (w37 | w53 & w45) ^ w64, and is
        // finished later with w69 and w7 for w16.
        state.w103 = state.w53 & (~state.w29);
        state.w103 = state.w110 ^ state.w103;
        state.w73 = state.w103 ^ state.w73;
        state.w73 = state.w61 & state.w73;
        state.w103 = state.w53 & state.w110;
        state.w103 = state.w78 ^ state.w103;
        state.w25 = state.w53 & state.w45;
        state.w91 = state.w25 ^ state.w91;
        state.w91 = state.w61 & state.w91;
        state.w91 = state.w70 ^ state.w91;
        state.w91 = state.w7 | state.w91;
        state.w25 = state.w37 | state.w25;
        state.w25 = state.w64 ^ state.w25;
        state.w73 = state.w25 ^ state.w73;
        state.w95 = state.w53 & state.w95;
        state.w95 = state.w29 ^ state.w95;
        state.w69 = state.w95 ^ state.w69;
        state.w69 = state.w61 & (~state.w69);
        state.w145 = state.w145 ^ state.w53;
        state.w95 = state.w53 & (~state.w110);
        state.w95 = state.w143 ^ state.w95;
        state.w95 = state.w37 & (~state.w95);
        state.w95 = state.w103 ^ state.w95;
        // w87 takes the w95 term and then w91's w7-ORed term, and the total updates w4; w4 and w26
        // then split w50.
        state.w87 = state.w95 ^ state.w87;
        state.w91 = state.w87 ^ state.w91;
        state.w4 ^= state.w91;
        state.w91 = state.w12 & state.w4;
        state.w87 = state.w4 & state.w26;
        state.w95 = state.w50 & state.w87;
        state.w111 = state.w87 ^ state.w111;
        // w25 reduces to w4 & w26; w4=1, w26=1 gives w143=0 and w25=1.
        state.w143 = state.w4 & (~state.w26);
        state.w25 = state.w4 & (~state.w143);
        state.w64 = state.w50 & (~state.w25);
        state.w70 = state.w50 & (~state.w143);
        state.w17 = state.w50 & state.w143;
        state.w142 = state.w50 & state.w143;
        state.w123 = state.w50 & state.w143;
        state.w123 = state.w26 ^ state.w123;
        state.w95 = state.w143 ^ state.w95;
        state.w158 = state.w50 & state.w143;
        state.w143 = state.w50 & (~state.w143);
        state.w143 = state.w26 ^ state.w143;
        state.w18 = state.w50 & (~state.w4);
        state.w18 = state.w4 ^ state.w18;
        state.w140 = state.w26 ^ state.w4;
        state.w70 = state.w140 ^ state.w70;
        state.w120 = state.w50 & (~state.w140);
        state.w120 = state.w87 ^ state.w120;
        state.w87 = state.w50 & state.w140;
        state.w87 = state.w25 ^ state.w87;
        state.w25 = state.w26 | state.w4;
        state.w158 = state.w25 ^ state.w158;
        state.w64 = state.w25 ^ state.w64;
        state.w141 = state.w50 & (~state.w4);
        state.w141 = state.w140 ^ state.w141;
        state.w79 = state.w50 & (~state.w4);
        state.w79 = state.w25 ^ state.w79;
        state.w25 = state.w26 & (~state.w4);
        state.w147 = state.w50 & state.w25;
        state.w142 = state.w25 ^ state.w142;
        state.w137 = state.w25 | state.w4;
        state.w128 = state.w50 & state.w137;
        state.w128 = state.w140 ^ state.w128;
        state.w131 = state.w50 & state.w137;
        state.w131 = state.w26 ^ state.w131;
        // w154 reads w94 (w29 & ~w110) before its reassignment below; with w69 and w7 it updates
        // w16, which then forms w69, w73, w154 and w103 with w32.
        state.w154 = state.w53 & (~state.w94);
        state.w154 = state.w78 ^ state.w154;
        state.w154 = state.w37 | state.w154;
        state.w154 = state.w103 ^ state.w154;
        state.w69 = state.w154 ^ state.w69;
        state.w69 = state.w69 & (~state.w7);
        state.w69 = state.w73 ^ state.w69;
        state.w16 ^= state.w69;
        // This reduces to w16 | w32, so w16=1, w32=0 gives 1.
        state.w69 = state.w16 & (~state.w32);
        state.w69 = state.w32 ^ state.w69;
        state.w73 = state.w16 & (~state.w32);
        state.w154 = state.w32 ^ state.w16;
        state.w103 = state.w16 & state.w32;
        // Where w7 is 1 the AND-NOT drops w77's second part, so w22 changes by the w94 term alone
        // at those bits.
        state.w94 = state.w53 & (~state.w94);
        state.w94 = state.w110 ^ state.w94;
        state.w77 = state.w94 ^ state.w77;
        state.w94 = state.w61 & (~state.w77);
        state.w94 = state.w118 ^ state.w94;
        state.w77 = state.w61 & state.w77;
        state.w118 = state.w45 ^ state.w53;
        state.w118 = state.w118 & (~state.w37);
        state.w118 = state.w145 ^ state.w118;
        state.w77 = state.w118 ^ state.w77;
        state.w77 = state.w77 & (~state.w7);
        state.w77 = state.w94 ^ state.w77;
        state.w22 ^= state.w77;
        // The new w22 with w60 and w30 forms the last words of this group; w77 is reassigned three
        // times, so each step must read the version set just before it.
        state.w77 = state.w60 | state.w22;
        state.w48 ^= state.w77;
        state.w94 = state.w77 & (~state.w60);
        state.w94 = state.w30 | state.w94;
        state.w118 = state.w22 & state.w60;
        state.w145 = state.w30 | state.w118;
        state.w145 = state.w77 ^ state.w145;
        state.w110 = state.w30 | state.w118;
        state.w78 = state.w60 & (~state.w118);
        state.w132 = state.w78 ^ state.w30;
        state.w68 ^= state.w22;
        // For w22=1, w60=1, w30=0: w82=0, w118=1 and w81 = (0 | 0) ^ 1 = 1.
        state.w82 = state.w22 ^ state.w60;
        state.w81 = state.w30 | state.w82;
        state.w81 ^= state.w118;
        state.w102 = state.w82 &(~state.w30);
        state.w102 = state.w77 ^ state.w102;
        state.w77 = state.w22 & (~state.w60);
        state.w110 = state.w77 ^ state.w110;
        state.w56 = state.w77 & (~state.w30);
        state.w56 = state.w60 ^ state.w56;
        state.w119 = state.w77 & (~state.w30);
        state.w77 = state.w77 & (~state.w30);
        state.w77 = state.w82 ^ state.w77;
        // The incoming w88 takes the w146 term, w28 and w80; w80 then updates w49, and w58 is
        // replaced only later as w88 & ~w58.
        state.w88 ^= state.w146;
        state.w88 |= state.w28;
        state.w88 ^= state.w80;
        state.w80 = state.w58 & (~state.w88);
        state.w80 = state.w129 ^ state.w80;
        state.w49 ^= state.w80;
        // Words pending from the w96 block are finished with w49, and w134 serves as the final
        // mask; they end in w14, w0, w36 and w105.
        state.w138 |= state.w49;
        state.w138 ^= state.w99;
        state.w138 |= state.w134;
        state.w72 |= state.w49;
        state.w72 ^= state.w127;
        state.w150 |= state.w49;
        state.w150 ^= state.w66;
        state.w150 &= ~state.w134;
        state.w144 = state.w144 & (~state.w49);
        state.w144 ^= state.w100;
        state.w74 |= state.w49;
        state.w74 ^= state.w106;
        state.w74 |= state.w134;
        state.w74 ^= state.w144;
        // w14 is rewritten after its last use as a mask; w74 and w144 are then reused as w14 | w30
        // and w1 & ~w14.
        state.w14 ^= state.w74;
        state.w74 = state.w14 | state.w30;
        state.w144 = state.w1 & (~state.w14);
        state.w155 |= state.w49;
        state.w155 ^= state.w163;
        state.w138 ^= state.w155;
        state.w0 ^= state.w138;
        // With the new w0, w54 & ~w0 goes into five words and w54 & w0 into two, so each copy can
        // be extended separately.
        state.w138 = state.w32 & (~state.w0);
        state.w138 = state.w8 & (~state.w138);
        state.w155 = state.w54 & (~state.w0);
        state.w163 = state.w54 & (~state.w0);
        state.w106 = state.w54 & state.w0;
        state.w100 = state.w54 & state.w0;
        state.w100 = state.w30 & (~state.w100);
        state.w66 = state.w54 & (~state.w0);
        state.w73 = state.w0 & state.w73;
        state.w154 = state.w154 & (~state.w0);
        state.w127 = state.w54 & (~state.w0);
        state.w127 = state.w127 & state.w30;
        state.w99 = state.w54 & (~state.w0);
        state.w13 = state.w13 & (~state.w49);
        state.w13 ^= state.w153;
        state.w13 |= state.w134;
        state.w13 ^= state.w72;
        state.w36 ^= state.w13;
        state.w151 = state.w151 & (~state.w49);
        state.w151 ^= state.w126;
        state.w150 ^= state.w151;
        state.w105 ^= state.w150;
        // w105 with w160, w34, w114, w92, w86, w26, w2 and w10 builds the terms that the w135 mask
        // below finishes into w134, w39, w45 and w33.
        state.w150 = state.w105 & state.w160;
        state.w150 = state.w150 & (~state.w2);
        state.w151 = state.w160 ^ state.w105;
        state.w151 |= state.w2;
        // w33 is still w34 & w26 here, so w105=1, w34=1, w26=0 gives w126=1; w33 is then replaced
        // by w126 & ~w2.
        state.w126 = state.w105 & state.w34;
        state.w126 = state.w33 ^ state.w126;
        state.w33 = state.w126 & (~state.w2);
        state.w13 = state.w105 & state.w114;
        state.w13 |= state.w2;
        state.w72 = state.w105 & (~state.w92);
        state.w72 = state.w86 ^ state.w72;
        state.w112 = state.w72 ^ state.w112;
        state.w112 = state.w112 & (~state.w10);
        state.w112 = state.w150 ^ state.w112;
        state.w150 = state.w105 & (~state.w34);
        state.w150 = state.w86 ^ state.w150;
        state.w13 = state.w150 ^ state.w13;
        state.w150 = state.w105 & state.w34;
        state.w150 = state.w34 ^ state.w150;
        state.w150 |= state.w2;
        state.w162 = state.w105 & state.w162;
        state.w151 = state.w162 ^ state.w151;
        state.w151 |= state.w10;
        state.w162 = state.w105 & state.w34;
        state.w162 = state.w160 ^ state.w162;
        state.w162 = state.w162 & (~state.w2);
        state.w162 = state.w126 ^ state.w162;
        state.w162 = state.w162 & (~state.w10);
        state.w162 = state.w13 ^ state.w162;
        // The previous w13 already went into w162, so w13 can be rebuilt as w10 & (w2 | w105)
        // before w150 joins it.
        state.w13 = state.w2 | state.w105;
        state.w13 = state.w10 & state.w13;
        state.w126 = state.w105 & (~state.w86);
        state.w126 = state.w34 ^ state.w126;
        state.w153 = state.w2 | state.w126;
        state.w80 = state.w105 & (~state.w34);
        state.w80 = state.w2 | state.w80;
        state.w80 = state.w126 ^ state.w80;
        state.w92 = state.w105 & (~state.w92);
        state.w92 = state.w160 ^ state.w92;
        state.w126 = state.w105 & state.w160;
        state.w126 = state.w26 ^ state.w126;
        state.w126 = state.w2 | state.w126;
        state.w126 = state.w72 ^ state.w126;
        state.w101 = state.w126 ^ state.w101;
        state.w126 = state.w105 & (~state.w26);
        state.w126 = state.w86 ^ state.w126;
        state.w150 = state.w126 ^ state.w150;
        state.w13 = state.w150 ^ state.w13;
        state.w150 = state.w10 | state.w150;
        state.w150 = state.w80 ^ state.w150;
        state.w33 = state.w126 ^ state.w33;
        state.w33 |= state.w10;
        state.w33 = state.w92 ^ state.w33;
        state.w92 = state.w105 & (~state.w160);
        state.w92 = state.w34 ^ state.w92;
        state.w92 = state.w92 & (~state.w2);
        state.w151 = state.w92 ^ state.w151;
        state.w114 = state.w105 & state.w114;
        state.w114 = state.w160 ^ state.w114;
        state.w153 = state.w114 ^ state.w153;
        state.w164 = state.w153 ^ state.w164;
        // w58 is read for the last time as an input here and updates w35, which with w19, w27, w57
        // and w3 drives the remaining steps.
        state.w58 = state.w88 & (~state.w58);
        state.w58 = state.w129 ^ state.w58;
        state.w35 ^= state.w58;
        // w161, built from w121 and w85, is ORed with w35, XORed with w133, masked by w43 and
        // joined with w157 before it updates w6.
        state.w161 |= state.w35;
        state.w161 = state.w133 ^ state.w161;
        state.w161 = state.w161 & state.w43;
        state.w65 = state.w65 & (~state.w35);
        state.w65 = state.w108 ^ state.w65;
        state.w75 = state.w35 | state.w75;
        state.w75 = state.w97 ^ state.w75;
        state.w97 = state.w19 & (~state.w35);
        state.w108 = state.w19 & (~state.w97);
        state.w133 = state.w3 | state.w108;
        state.w58 = state.w27 | state.w108;
        state.w108 = state.w27 | state.w108;
        state.w108 = state.w57 & state.w108;
        state.w129 = state.w97 & (~state.w27);
        state.w129 = state.w97 ^ state.w129;
        state.w129 = state.w57 & state.w129;
        state.w157 = state.w157 & (~state.w35);
        state.w157 = state.w152 ^ state.w157;
        state.w161 = state.w157 ^ state.w161;
        // (w6 | w122) ^ w122 equals w6 & ~w122, so w6=1, w122=0 gives 1 before the w60 mask.
        state.w6 = state.w161 ^ state.w6;
        state.w161 = state.w6 | state.w122;
        state.w161 = state.w122 ^ state.w161;
        state.w157 = state.w161 & state.w60;
        state.w161 = state.w161 & state.w60;
        state.w152 = state.w60 & (~state.w6);
        state.w152 = state.w52 & (~state.w152);
        state.w88 = state.w6 | state.w122;
        state.w153 = state.w88 & (~state.w60);
        state.w88 = state.w60 | state.w88;
        // The final mask by ~w11 makes w160 zero wherever w11 is 1.
        state.w114 = state.w35 ^ state.w27;
        state.w114 = state.w57 & state.w114;
        state.w160 = state.w35 & (~state.w27);
        state.w160 = state.w19 ^ state.w160;
        state.w160 = state.w57 & (~state.w160);
        state.w160 = state.w19 ^ state.w160;
        state.w160 |= state.w3;
        state.w160 = state.w129 ^ state.w160;
        state.w160 = state.w160 & (~state.w11);
        // w130, holding the w121 | w157 and w136 terms, is finished with w35, w59, w43 and w65 and
        // updates w135, which then masks w151, w101, w112, w33 and w125.
        state.w130 = state.w35 | state.w130;
        state.w130 = state.w59 ^ state.w130;
        state.w130 = state.w43 & (~state.w130);
        state.w130 = state.w65 ^ state.w130;
        state.w135 ^= state.w130;
        state.w151 = state.w151 & (~state.w135);
        state.w151 = state.w13 ^ state.w151;
        // Where w135 is 1, w151 reduces to w13, so w39 changes by w13 alone there.
        state.w39 = state.w151 ^ state.w39;
        state.w101 = state.w101 & (~state.w135);
        state.w101 = state.w164 ^ state.w101;
        state.w45 = state.w101 ^ state.w45;
        state.w101 = state.w2 & (~state.w135);
        state.w112 = state.w135 | state.w112;
        state.w112 = state.w162 ^ state.w112;
        state.w134 = state.w112 ^ state.w134;
        // Where w135 is 1 the OR makes w33 all ones, so those bits end as ~(w150 ^ w43).
        state.w33 |= state.w135;
        state.w33 = state.w150 ^ state.w33;
        state.w33 = state.w33 ^ state.w43;
        state.w125 = state.w125 & (~state.w135);
        state.w76 = state.w35 | state.w76;
        state.w76 = state.w107 ^ state.w76;
        state.w76 = state.w76 & state.w43;
        // The incoming w159 and w93 take w35 ^ w19 and w35 & ~w19; the last terms come from w35,
        // w27, w57 and w3.
        state.w107 = state.w35 ^ state.w19;
        state.w159 = state.w107 ^ state.w159;
        state.w150 = state.w159 ^ state.w57;
        state.w159 = state.w57 | state.w159;
        state.w112 = state.w35 & (~state.w19);
        state.w162 = state.w112 ^ state.w27;
        state.w162 = state.w162 ^ state.w57;
        state.w93 = state.w112 ^ state.w93;
        state.w108 = state.w93 ^ state.w108;
        state.w108 = state.w108 & (~state.w3);
        state.w164 = state.w112 & (~state.w27);
        state.w151 = state.w112 & (~state.w27);
        state.w151 = state.w97 ^ state.w151;
        state.w58 = state.w112 ^ state.w58;
        state.w13 = state.w57 & (~state.w58);
        state.w13 = state.w151 ^ state.w13;
        state.w108 = state.w13 ^ state.w108;
        state.w58 = state.w57 & state.w58;
        state.w13 = state.w35 & (~state.w27);
        state.w13 = state.w97 ^ state.w13;
        state.w114 = state.w13 ^ state.w114;
        state.w114 = state.w114 & (~state.w3);
        state.w13 = state.w35 & (~state.w27);
        state.w13 = state.w57 & (~state.w13);
        state.w151 = state.w27 | state.w35;
        state.w151 = state.w97 ^ state.w151;
        // w151 here is (w27 | w35) ^ w97, and OR with w57 makes w130 1 at every bit where w57 is
        // 1.
        state.w130 = state.w151 | state.w57;
    }
}
