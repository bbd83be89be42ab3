/*
 * Updates a shared CipherState in place through one straight-line run of bitwise Boolean
 * assignments over its numbered words. Only AND, OR, XOR and AND-NOT are used, so every bit
 * position is computed on its own, and each word carries as many parallel one-bit evaluations as
 * it has bits. Some words serve as scratch registers that are overwritten again and again. Others
 * are updated by XORing a freshly computed value into their old contents. The result depends on
 * the values already held by the object given to the constructor and on the exact order of the
 * assignments, since later steps read words that earlier steps rewrote.
 */
package com.google.android.gms.internal;

/**
 * Applies one fixed sequence of bitwise AND, OR, XOR and AND-NOT updates to the
 * words of the shared cipher state.
 */
final class BitsliceRound implements BlockTransform {

  /**
   * The object whose words every call reads and overwrites. It is assigned only in the
   * constructor, so each call to transform works on that same object, and any other holder of the
   * reference sees the changes as soon as the call returns.
   */
  private CipherState state;

  /**
   * Keeps the caller's object itself, not a copy of its words, which is how this round shares
   * state with its creator. A null argument is accepted here and fails with a NullPointerException
   * only when transform first reads a word.
   */
  BitsliceRound(CipherState state) {
    this.state = state;
  }

  /**
   * Runs every assignment once per call, top to bottom, with no branches or loops, so the same
   * operations happen whatever the word values are. Calling it twice differs from calling it once:
   * words such as s149, s7 and s0 are XOR-accumulated, and a second call starts from the values
   * the first one left.
   */
  @Override
  public void transform(byte[] in, byte[] out) {
    // Only the state words are read and written; the byte arrays are not used.
    state.s118 = state.s29 & ~state.s45;
    // XORs s29 AND-NOT s45 into the old s149. For one bit with s29=1, s45=0 and old s149=1, the
    // mask bit is 1, so the result is 1^1=0. The bit flips only where s29 is set and s45 is clear.
    state.s149 = state.s118 ^ state.s149;
    // s118 is reused as scratch at once. Its value from the line above was needed only to update
    // s149.
    state.s118 = state.s53 | state.s45;
    state.s118 = state.s103 ^ state.s118;
    state.s88 = state.s45 ^ state.s29;
    // s88 still holds s45^s29 here, so s141 becomes the three-way XOR s45^s29^s53. s141 is used
    // again much later, when s37 is folded into it.
    state.s141 = state.s88 ^ state.s53;
    state.s77 = state.s88 & ~state.s53;
    state.s139 = state.s45 & state.s29;
    state.s140 = state.s139 & ~state.s53;
    // The AND-NOT followed by XOR with the same s139 reduces to s139 & s53. With s139=1 and s53=1:
    // 1&~1=0, then 1^0=1. With s53=0: 1&~0=1, then 1^1=0. With s139=0 both steps give 0.
    state.s140 = state.s139 ^ state.s140;
    // s159 and s112 get the same OR on purpose. s159 is changed on the next line, so s112 keeps
    // the unmodified s53|s139 for its own chain, which only continues once s37 has been
    // recomputed.
    state.s159 = state.s53 | state.s139;
    state.s159 = state.s103 ^ state.s159;
    state.s112 = state.s53 | state.s139;
    state.s104 = state.s29 & ~state.s139;
    state.s67 = state.s53 | state.s104;
    state.s67 = state.s103 ^ state.s67;
    // The same s139 AND-NOT s53 is computed twice, into s164 and s129. Each copy is then XORed
    // with a different word (s45 or s29), so the duplicate cannot be shared without changing one
    // of them.
    state.s164 = state.s139 & ~state.s53;
    state.s164 = state.s45 ^ state.s164;
    state.s129 = state.s139 & ~state.s53;
    state.s129 = state.s29 ^ state.s129;
    // The s34 word is read here with its incoming value. It is only rewritten much later, after
    // the s96 chain, and every read before that update must stay ahead of it.
    state.s82 = state.s82 & ~state.s34;
    state.s82 = state.s99 ^ state.s82;
    state.s72 = state.s34 | state.s72;
    state.s72 = state.s100 ^ state.s72;
    state.s72 = state.s50 & ~state.s72;
    state.s72 = state.s82 ^ state.s72;
    // First of two XOR updates to s7. Between them s7 is read many times as a mask (for s93, s70,
    // s112 and others), and those reads see the value produced here, not the final one.
    state.s7 = state.s72 ^ state.s7;
    state.s72 = state.s26 & state.s34;
    state.s72 = state.s2 ^ state.s72;
    state.s133 = state.s72 ^ state.s133;
    // Each line in this cascade XORs the word just updated into the next one (s133 into s73, s73
    // into s85, s85 into s25). Reordering them would change what every later word receives.
    state.s73 = state.s133 ^ state.s73;
    state.s85 = state.s73 ^ state.s85;
    state.s25 = state.s85 ^ state.s25;
    state.s85 = state.s17 & ~state.s25;
    // s73 and s133 both start as s25|s17. s73 is kept until s86 is folded in much later, while
    // s133 is reduced at once.
    state.s73 = state.s25 | state.s17;
    state.s133 = state.s25 | state.s17;
    // (s25|s17)^s17 equals s25 & ~s17. With s25=1 and s17=1: 1^1=0. With s25=1 and s17=0: 1^0=1.
    // With s25=0 the result equals s17^s17=0.
    state.s133 = state.s17 ^ state.s133;
    state.s133 = state.s33 & ~state.s133;
    // s133 is parked here after masking by s33 and clearing by s9, and it is only XORed with
    // further terms much later, when s73 is rebuilt from s86.
    state.s133 = state.s133 & ~state.s9;
    state.s106 = state.s25 | state.s106;
    state.s117 = state.s117 & ~state.s34;
    state.s117 = state.s155 ^ state.s117;
    state.s132 = state.s117 ^ state.s132;
    state.s57 = state.s132 ^ state.s57;
    // s132 already passed its XOR-updated value into s57 on the line above. It is now overwritten
    // as scratch holding s57 & s41.
    state.s132 = state.s57 & state.s41;
    state.s147 = state.s132 ^ state.s147;
    state.s147 = state.s147 | state.s3;
    state.s147 = state.s57 ^ state.s147;
    state.s117 = state.s33 & state.s132;
    state.s117 = state.s132 ^ state.s117;
    state.s102 = state.s117 ^ state.s102;
    state.s102 = state.s25 | state.s102;
    state.s117 = state.s41 & ~state.s132;
    // s155 and s72 receive the same s33 AND-NOT s117. s72 is masked again by s3 at once, while
    // s155 waits until s66 is XORed into it.
    state.s155 = state.s33 & ~state.s117;
    state.s72 = state.s33 & ~state.s117;
    state.s72 = state.s3 & ~state.s72;
    state.s82 = state.s117 ^ state.s33;
    // Builds s41 AND-NOT s57, masked by s33. s100 is then used twice: inverted as a mask into s99,
    // and later XORed into the s124 chain.
    state.s100 = state.s41 & ~state.s57;
    state.s100 = state.s33 & state.s100;
    state.s99 = state.s3 & ~state.s100;
    state.s119 = state.s57 ^ state.s119;
    state.s74 = state.s119 | state.s3;
    state.s74 = state.s25 | state.s74;
    state.s74 = state.s119 ^ state.s74;
    state.s74 = state.s49 | state.s74;
    // s119 is reused as scratch for s33 & s57. Its old value was already folded into s74 by the
    // lines above.
    state.s119 = state.s33 & state.s57;
    state.s56 = state.s119 & ~state.s3;
    state.s124 = state.s57 & ~state.s41;
    state.s154 = state.s124 ^ state.s154;
    state.s124 = state.s3 & state.s154;
    state.s124 = state.s25 | state.s124;
    state.s138 = state.s57 | state.s41;
    state.s66 = state.s138 ^ state.s66;
    state.s72 = state.s66 ^ state.s72;
    // Folds the s66-based term into s102, which still carries the s25|... result from earlier.
    // s102 then feeds s81, so these three steps must stay in this order.
    state.s102 = state.s72 ^ state.s102;
    state.s99 = state.s138 ^ state.s99;
    state.s99 = state.s99 & ~state.s25;
    state.s72 = state.s3 & ~state.s57;
    state.s66 = state.s57 ^ state.s41;
    state.s81 = state.s33 & state.s66;
    state.s81 = state.s117 ^ state.s81;
    state.s81 = state.s3 & ~state.s81;
    state.s81 = state.s119 ^ state.s81;
    state.s81 = state.s81 & ~state.s25;
    state.s81 = state.s56 ^ state.s81;
    state.s81 = state.s49 | state.s81;
    state.s81 = state.s102 ^ state.s81;
    // s105 is XOR-accumulated here. It is read later only as a mask (AND-NOT or OR) in the s123,
    // s134, s96, s91 and s141 chains.
    state.s105 = state.s81 ^ state.s105;
    state.s143 = state.s66 ^ state.s143;
    // Two XORs in a row with s66 and s3: for one bit with old s143=1, s66=1 and s3=0, the result
    // is 1^1^0=0.
    state.s143 = state.s143 ^ state.s3;
    state.s155 = state.s66 ^ state.s155;
    state.s155 = state.s155 & ~state.s3;
    state.s155 = state.s82 ^ state.s155;
    // s106 first got s25|s106 earlier. Here the s155 term is XORed in, and s106 later lands in
    // s124 and then in s0.
    state.s106 = state.s155 ^ state.s106;
    state.s155 = state.s3 & state.s66;
    state.s155 = state.s82 ^ state.s155;
    state.s99 = state.s155 ^ state.s99;
    state.s155 = state.s33 & state.s66;
    state.s155 = state.s132 ^ state.s155;
    state.s155 = state.s155 | state.s3;
    state.s155 = state.s154 ^ state.s155;
    state.s124 = state.s155 ^ state.s124;
    state.s124 = state.s124 & ~state.s49;
    state.s124 = state.s106 ^ state.s124;
    // XOR-accumulates into s0. Every later read of s0, such as the masks in the s153, s110, s157
    // and s68 steps, sees this updated value.
    state.s0 = state.s124 ^ state.s0;
    state.s124 = state.s33 & ~state.s66;
    state.s124 = state.s138 ^ state.s124;
    state.s124 = state.s124 | state.s3;
    state.s124 = state.s100 ^ state.s124;
    state.s124 = state.s124 & ~state.s25;
    state.s124 = state.s143 ^ state.s124;
    state.s74 = state.s124 ^ state.s74;
    // s14 is written once here, by XOR with s74, and is not read anywhere else in this method.
    state.s14 = state.s74 ^ state.s14;
    state.s144 = state.s66 ^ state.s144;
    state.s72 = state.s144 ^ state.s72;
    state.s72 = state.s25 | state.s72;
    state.s72 = state.s147 ^ state.s72;
    state.s72 = state.s72 | state.s49;
    state.s72 = state.s99 ^ state.s72;
    // s36 gets its single XOR update. s72 is immediately reused as s6|s36, so the old s72 had to
    // be folded into s36 first.
    state.s36 = state.s72 ^ state.s36;
    state.s72 = state.s6 | state.s36;
    // A separate chain begins from s59, s130 and s18 and produces s48. s48 then serves as the mask
    // for s70, s150, s131, s93, s107, s111 and s115 before it is reassigned.
    state.s59 = state.s130 | state.s59;
    state.s59 = state.s18 ^ state.s59;
    state.s48 = state.s59 ^ state.s48;
    // s70 is masked in place by s48. The previous s70 is lost, so no later step can read it.
    state.s70 = state.s70 & state.s48;
    state.s70 = state.s123 ^ state.s70;
    state.s150 = state.s48 & ~state.s150;
    state.s150 = state.s122 ^ state.s150;
    state.s150 = state.s150 & ~state.s86;
    state.s131 = state.s48 & ~state.s131;
    state.s131 = state.s153 ^ state.s131;
    state.s93 = state.s48 & ~state.s93;
    state.s93 = state.s114 ^ state.s93;
    state.s93 = state.s86 | state.s93;
    state.s93 = state.s70 ^ state.s93;
    // s37 is XOR-accumulated here and then acts as the main selector for dozens of following
    // lines. Until the s95 chain rewrites it, every read sees this value.
    state.s37 = state.s93 ^ state.s37;
    state.s93 = state.s37 | state.s103;
    state.s93 = state.s157 ^ state.s93;
    state.s93 = state.s7 & ~state.s93;
    // s141 = s45^s29^s53^s37 from this point on, since it held the three-way XOR computed near the
    // start.
    state.s141 = state.s141 ^ state.s37;
    state.s157 = state.s37 & ~state.s146;
    state.s157 = state.s140 ^ state.s157;
    state.s70 = state.s157 & state.s7;
    state.s70 = state.s157 ^ state.s70;
    state.s70 = state.s61 & ~state.s70;
    state.s112 = state.s37 | state.s112;
    state.s112 = state.s77 ^ state.s112;
    state.s112 = state.s7 & state.s112;
    state.s159 = state.s159 & ~state.s37;
    state.s159 = state.s89 ^ state.s159;
    state.s159 = state.s7 & ~state.s159;
    state.s118 = state.s37 & ~state.s118;
    state.s118 = state.s146 ^ state.s118;
    state.s159 = state.s118 ^ state.s159;
    state.s158 = state.s158 & ~state.s37;
    state.s158 = state.s53 ^ state.s158;
    state.s93 = state.s158 ^ state.s93;
    // ANDs with s61, then the s140 term is folded in. s93 therefore carries two masked
    // contributions before it is XORed into s2.
    state.s93 = state.s61 & state.s93;
    state.s140 = state.s140 & ~state.s37;
    state.s140 = state.s139 ^ state.s140;
    state.s140 = state.s7 & ~state.s140;
    state.s140 = state.s141 ^ state.s140;
    state.s93 = state.s140 ^ state.s93;
    // s2 is updated here, and the next five lines all derive from the new s2 and from s135.
    state.s2 = state.s93 ^ state.s2;
    state.s93 = state.s135 | state.s2;
    state.s140 = state.s135 | state.s2;
    state.s141 = state.s135 & ~state.s2;
    state.s158 = state.s135 | state.s2;
    // s118 = (s2|s135)^s135, which reduces to s2 & ~s135. For s2=1 and s135=0 it gives 1; for s2=1
    // and s135=1 it gives 1^1=0.
    state.s118 = state.s2 | state.s135;
    state.s118 = state.s135 ^ state.s118;
    state.s103 = state.s37 | state.s103;
    state.s103 = state.s149 ^ state.s103;
    state.s67 = state.s37 | state.s67;
    state.s67 = state.s146 ^ state.s67;
    state.s112 = state.s67 ^ state.s112;
    state.s67 = state.s21 & ~state.s37;
    state.s146 = state.s146 & ~state.s37;
    state.s146 = state.s164 ^ state.s146;
    // s164 = s37|s5 is read twice, into s149 and s89, before the next line clears s5 from it.
    // Moving that clearing step up would change both copies.
    state.s164 = state.s37 | state.s5;
    state.s149 = state.s21 & state.s164;
    state.s89 = state.s21 & state.s164;
    state.s164 = state.s164 & ~state.s5;
    state.s149 = state.s164 ^ state.s149;
    state.s149 = state.s29 & ~state.s149;
    state.s164 = state.s21 & ~state.s37;
    state.s157 = state.s21 & state.s37;
    state.s114 = state.s5 & ~state.s37;
    state.s89 = state.s114 ^ state.s89;
    state.s101 = state.s89 ^ state.s101;
    state.s101 = state.s84 & state.s101;
    state.s114 = state.s21 & state.s114;
    state.s114 = state.s5 ^ state.s114;
    state.s89 = state.s37 & state.s5;
    state.s157 = state.s89 ^ state.s157;
    state.s157 = state.s29 & ~state.s157;
    state.s157 = state.s114 ^ state.s157;
    state.s153 = state.s21 & state.s89;
    state.s153 = state.s29 & ~state.s153;
    state.s153 = state.s120 ^ state.s153;
    state.s101 = state.s153 ^ state.s101;
    // s153 and s101 are both derived from s101 and s121, one with OR and one with AND. The OR is
    // taken first because s101 is overwritten by the AND on the following line.
    state.s153 = state.s101 | state.s121;
    state.s101 = state.s121 & state.s101;
    state.s120 = state.s21 & ~state.s89;
    state.s120 = state.s29 & ~state.s120;
    state.s122 = state.s21 & ~state.s89;
    state.s122 = state.s37 ^ state.s122;
    state.s96 = state.s122 ^ state.s96;
    state.s96 = state.s84 & ~state.s96;
    state.s164 = state.s89 ^ state.s164;
    state.s122 = state.s29 & state.s164;
    state.s122 = state.s114 ^ state.s122;
    state.s122 = state.s84 & ~state.s122;
    state.s164 = state.s29 & state.s164;
    state.s89 = state.s5 & ~state.s89;
    state.s67 = state.s89 ^ state.s67;
    state.s164 = state.s67 ^ state.s164;
    state.s164 = state.s84 & ~state.s164;
    state.s164 = state.s157 ^ state.s164;
    state.s89 = state.s21 & ~state.s89;
    state.s89 = state.s37 ^ state.s89;
    state.s149 = state.s89 ^ state.s149;
    state.s96 = state.s149 ^ state.s96;
    state.s149 = state.s96 | state.s121;
    state.s149 = state.s164 ^ state.s149;
    // Reads s48 while it still holds the value from the s59 chain. s48 is reassigned later, so
    // this read must stay before that point.
    state.s149 = state.s149 ^ state.s48;
    state.s158 = state.s149 & ~state.s158;
    state.s96 = state.s121 & state.s96;
    state.s96 = state.s164 ^ state.s96;
    // s34 is rewritten here. Earlier lines that masked with s34 used its incoming value, and the
    // following s96 step already sees the new one.
    state.s34 = state.s96 ^ state.s34;
    state.s96 = state.s118 & ~state.s34;
    state.s120 = state.s89 ^ state.s120;
    state.s122 = state.s120 ^ state.s122;
    state.s101 = state.s122 ^ state.s101;
    state.s52 = state.s101 ^ state.s52;
    state.s153 = state.s122 ^ state.s153;
    state.s62 = state.s153 ^ state.s62;
    state.s153 = state.s62 & ~state.s0;
    // (s62 & ~s0) ^ s0 equals s0 | s62, because the two terms never share a set bit. Example: s0=0
    // and s62=1 give 1^0=1; s0=1 gives 0^1=1; both zero give 0.
    state.s153 = state.s0 ^ state.s153;
    state.s122 = state.s62 & state.s0;
    state.s88 = state.s37 | state.s88;
    state.s88 = state.s129 ^ state.s88;
    state.s88 = state.s7 & ~state.s88;
    state.s88 = state.s146 ^ state.s88;
    state.s70 = state.s88 ^ state.s70;
    state.s22 = state.s70 ^ state.s22;
    state.s98 = state.s37 | state.s98;
    state.s98 = state.s77 ^ state.s98;
    state.s98 = state.s7 & ~state.s98;
    state.s98 = state.s104 ^ state.s98;
    state.s98 = state.s61 & ~state.s98;
    state.s98 = state.s112 ^ state.s98;
    // s4 is XOR-updated, and the next nine lines build its combinations with s20. For example,
    // s112 = s20 & ~(s4 & s20) reduces to s20 & ~s4, and s101 = (s20|s4) & ~s20 reduces to s4 &
    // ~s20.
    state.s4 = state.s98 ^ state.s4;
    state.s98 = state.s4 & state.s20;
    state.s112 = state.s20 & ~state.s98;
    state.s104 = state.s4 & ~state.s20;
    state.s77 = state.s104 & ~state.s36;
    state.s70 = state.s20 & ~state.s4;
    state.s88 = state.s36 & state.s70;
    state.s146 = state.s4 ^ state.s20;
    state.s129 = state.s20 | state.s4;
    state.s101 = state.s129 & ~state.s20;
    state.s139 = state.s37 | state.s139;
    state.s139 = state.s113 ^ state.s139;
    state.s139 = state.s139 & state.s7;
    state.s139 = state.s103 ^ state.s139;
    state.s139 = state.s139 & state.s61;
    state.s139 = state.s159 ^ state.s139;
    // s16 is written once here and becomes one of the two inputs (with s32) to the s76/s150/s164
    // combinations further down.
    state.s16 = state.s139 ^ state.s16;
    state.s107 = state.s48 & ~state.s107;
    state.s107 = state.s13 ^ state.s107;
    state.s107 = state.s86 | state.s107;
    state.s111 = state.s48 & state.s111;
    state.s111 = state.s110 ^ state.s111;
    state.s150 = state.s111 ^ state.s150;
    // s15 gets its first XOR update. s150 is then reused as s15^s39, and the old s150 was already
    // folded into s15.
    state.s15 = state.s150 ^ state.s15;
    state.s150 = state.s15 ^ state.s39;
    state.s111 = state.s150 & state.s31;
    state.s111 = state.s151 ^ state.s111;
    state.s71 = state.s111 ^ state.s71;
    state.s111 = state.s15 & ~state.s61;
    state.s151 = state.s61 | state.s111;
    state.s151 = state.s151 & ~state.s39;
    state.s110 = state.s111 & ~state.s39;
    // s111 XOR (s111 & ~s39) equals s111 & s39. With s111=1 and s39=0: 1^1=0. With s39=1: 1^0=1.
    state.s110 = state.s111 ^ state.s110;
    state.s110 = state.s110 & state.s31;
    state.s13 = state.s111 ^ state.s39;
    state.s13 = state.s31 & state.s13;
    state.s111 = state.s39 | state.s111;
    state.s139 = state.s15 ^ state.s61;
    state.s136 = state.s139 ^ state.s136;
    state.s159 = state.s15 & ~state.s39;
    state.s68 = state.s159 ^ state.s68;
    state.s68 = state.s68 & ~state.s23;
    state.s159 = state.s15 & ~state.s39;
    state.s159 = state.s139 ^ state.s159;
    state.s159 = state.s159 & state.s31;
    state.s159 = state.s151 ^ state.s159;
    state.s159 = state.s23 | state.s159;
    state.s151 = state.s15 | state.s61;
    state.s103 = state.s31 & ~state.s151;
    state.s103 = state.s150 ^ state.s103;
    state.s79 = state.s103 ^ state.s79;
    state.s151 = state.s39 | state.s151;
    state.s151 = state.s15 ^ state.s151;
    state.s103 = state.s61 & ~state.s15;
    // s61 & ~(s61 & ~s15) reduces to s61 & s15. With s61=1 and s15=0, the inner term is 1 and the
    // result is 0. With s15=1 the inner term is 0 and the result is 1.
    state.s150 = state.s61 & ~state.s103;
    state.s150 = state.s39 | state.s150;
    state.s150 = state.s103 ^ state.s150;
    state.s150 = state.s31 & state.s150;
    state.s150 = state.s139 ^ state.s150;
    state.s160 = state.s150 ^ state.s160;
    state.s76 = state.s103 ^ state.s76;
    state.s76 = state.s76 & ~state.s23;
    state.s76 = state.s110 ^ state.s76;
    state.s76 = state.s7 & ~state.s76;
    state.s76 = state.s79 ^ state.s76;
    // s32 is updated, then paired with s16 and s0 to form many operands. s79 = s32 & ~(s32 & ~s16)
    // reduces to s32 & s16, and s89 = (s16 & ~s32) | s32 reduces to s16 | s32.
    state.s32 = state.s76 ^ state.s32;
    state.s76 = state.s32 & ~state.s16;
    state.s79 = state.s32 & ~state.s76;
    state.s110 = state.s0 | state.s32;
    state.s150 = state.s32 & state.s16;
    state.s139 = state.s150 & state.s0;
    state.s113 = state.s16 | state.s32;
    state.s120 = state.s16 & ~state.s32;
    state.s89 = state.s120 | state.s32;
    state.s164 = state.s16 ^ state.s32;
    state.s157 = state.s0 | state.s164;
    state.s103 = state.s39 | state.s103;
    state.s13 = state.s103 ^ state.s13;
    state.s142 = state.s13 ^ state.s142;
    state.s142 = state.s7 & state.s142;
    state.s142 = state.s160 ^ state.s142;
    state.s50 = state.s142 ^ state.s50;
    state.s142 = state.s15 & state.s61;
    state.s111 = state.s142 ^ state.s111;
    state.s111 = state.s31 | state.s111;
    state.s111 = state.s128 ^ state.s111;
    state.s94 = state.s111 ^ state.s94;
    state.s94 = state.s94 & state.s7;
    state.s94 = state.s71 ^ state.s94;
    // s28 gets its single update, and the next several lines combine it with s6 and s36. s160 and
    // s128 both end up as s6 & ~s28 & ~s36, held in two words so each can take a different later
    // XOR.
    state.s28 = state.s94 ^ state.s28;
    state.s94 = state.s28 | state.s6;
    state.s94 = state.s36 & ~state.s94;
    state.s71 = state.s28 | state.s36;
    state.s111 = state.s28 | state.s6;
    state.s128 = state.s6 & ~state.s28;
    state.s160 = state.s128 & ~state.s36;
    state.s128 = state.s128 & ~state.s36;
    state.s13 = state.s6 & ~state.s28;
    state.s142 = state.s142 & ~state.s39;
    state.s103 = state.s142 & state.s31;
    state.s103 = state.s136 ^ state.s103;
    state.s68 = state.s103 ^ state.s68;
    state.s68 = state.s7 & ~state.s68;
    state.s142 = state.s31 & ~state.s142;
    state.s142 = state.s151 ^ state.s142;
    state.s159 = state.s142 ^ state.s159;
    state.s68 = state.s159 ^ state.s68;
    // s54 is XOR-updated and at once masked by s0 into s68. The previous s68 was already folded
    // into s54.
    state.s54 = state.s68 ^ state.s54;
    state.s68 = state.s54 & ~state.s0;
    state.s115 = state.s48 & ~state.s115;
    state.s115 = state.s95 ^ state.s115;
    state.s107 = state.s115 ^ state.s107;
    // s19 is updated from the s48-based chain, then serves as the selector for a long block that
    // builds s42, s38 and s24.
    state.s19 = state.s107 ^ state.s19;
    state.s107 = state.s3 & ~state.s19;
    state.s107 = state.s134 ^ state.s107;
    state.s107 = state.s107 & ~state.s11;
    state.s162 = state.s19 | state.s162;
    state.s162 = state.s91 ^ state.s162;
    state.s162 = state.s162 ^ state.s11;
    state.s115 = state.s92 & ~state.s19;
    state.s115 = state.s116 ^ state.s115;
    state.s95 = state.s19 | state.s91;
    state.s95 = state.s3 ^ state.s95;
    state.s108 = state.s95 ^ state.s108;
    state.s95 = state.s35 & ~state.s19;
    state.s95 = state.s92 ^ state.s95;
    state.s95 = state.s95 & state.s11;
    state.s159 = state.s19 | state.s35;
    state.s159 = state.s91 ^ state.s159;
    state.s159 = state.s11 | state.s159;
    state.s142 = state.s19 | state.s35;
    state.s151 = state.s116 ^ state.s19;
    state.s151 = state.s11 & ~state.s151;
    state.s151 = state.s142 ^ state.s151;
    state.s151 = state.s57 | state.s151;
    state.s142 = state.s3 & ~state.s19;
    state.s142 = state.s11 | state.s142;
    state.s103 = state.s134 & ~state.s19;
    state.s103 = state.s134 ^ state.s103;
    state.s126 = state.s103 ^ state.s126;
    state.s126 = state.s57 | state.s126;
    state.s107 = state.s103 ^ state.s107;
    state.s107 = state.s57 | state.s107;
    // s103 still holds s134 ^ (s134 & ~s19), that is, s134 & s19, when it is XORed into s107 and
    // into s95.
    state.s95 = state.s103 ^ state.s95;
    state.s95 = state.s95 & ~state.s57;
    state.s95 = state.s19 ^ state.s95;
    state.s95 = state.s27 & ~state.s95;
    state.s161 = state.s103 ^ state.s161;
    state.s103 = state.s11 | state.s19;
    state.s151 = state.s103 ^ state.s151;
    state.s151 = state.s27 & ~state.s151;
    state.s103 = state.s116 & ~state.s19;
    state.s103 = state.s35 ^ state.s103;
    state.s103 = state.s103 & state.s11;
    state.s103 = state.s35 ^ state.s103;
    state.s103 = state.s57 | state.s103;
    state.s136 = state.s19 | state.s91;
    state.s134 = state.s134 & ~state.s19;
    state.s134 = state.s92 ^ state.s134;
    state.s75 = state.s134 ^ state.s75;
    state.s75 = state.s75 & ~state.s57;
    state.s75 = state.s162 ^ state.s75;
    state.s162 = state.s125 & ~state.s19;
    state.s162 = state.s3 ^ state.s162;
    state.s162 = state.s162 & state.s11;
    state.s162 = state.s136 ^ state.s162;
    state.s126 = state.s162 ^ state.s126;
    state.s116 = state.s116 & ~state.s19;
    state.s116 = state.s91 ^ state.s116;
    state.s91 = state.s11 & ~state.s116;
    state.s91 = state.s115 ^ state.s91;
    state.s103 = state.s91 ^ state.s103;
    state.s151 = state.s103 ^ state.s151;
    // s42 and, shortly after, s38 are each written once by XOR. s42 later becomes a mask in the
    // s58/s26 block.
    state.s42 = state.s151 ^ state.s42;
    state.s142 = state.s116 ^ state.s142;
    state.s107 = state.s142 ^ state.s107;
    state.s95 = state.s107 ^ state.s95;
    state.s38 = state.s95 ^ state.s38;
    state.s163 = state.s19 | state.s163;
    state.s163 = state.s125 ^ state.s163;
    state.s159 = state.s163 ^ state.s159;
    state.s159 = state.s159 & ~state.s57;
    state.s159 = state.s161 ^ state.s159;
    state.s159 = state.s27 & ~state.s159;
    state.s159 = state.s126 ^ state.s159;
    // s24 gets its single update. The next large group combines s24 with s2, s135, s149, s32 and
    // s0 into many intermediate words consumed near the end.
    state.s24 = state.s159 ^ state.s24;
    state.s159 = state.s2 | state.s24;
    state.s93 = state.s159 ^ state.s93;
    state.s158 = state.s93 ^ state.s158;
    state.s158 = state.s32 & ~state.s158;
    state.s159 = state.s135 | state.s159;
    state.s159 = state.s149 | state.s159;
    state.s89 = state.s24 & state.s89;
    state.s89 = state.s32 ^ state.s89;
    state.s126 = state.s135 | state.s24;
    state.s161 = state.s24 & state.s120;
    state.s125 = state.s2 ^ state.s24;
    state.s95 = state.s149 | state.s125;
    state.s107 = state.s125 & ~state.s135;
    state.s107 = state.s2 ^ state.s107;
    state.s142 = state.s125 ^ state.s135;
    state.s116 = state.s125 & ~state.s135;
    state.s151 = state.s24 & state.s32;
    state.s151 = state.s0 | state.s151;
    state.s151 = state.s89 ^ state.s151;
    state.s89 = state.s2 & ~state.s24;
    state.s103 = state.s89 & ~state.s135;
    state.s103 = state.s103 & ~state.s149;
    state.s159 = state.s89 ^ state.s159;
    state.s159 = state.s32 & ~state.s159;
    state.s91 = state.s89 | state.s24;
    state.s115 = state.s91 ^ state.s135;
    state.s103 = state.s115 ^ state.s103;
    state.s89 = state.s89 & ~state.s149;
    state.s89 = state.s93 ^ state.s89;
    state.s89 = state.s32 & state.s89;
    state.s89 = state.s103 ^ state.s89;
    state.s103 = state.s24 & state.s2;
    state.s93 = state.s103 & ~state.s149;
    state.s93 = state.s107 ^ state.s93;
    state.s93 = state.s32 & ~state.s93;
    state.s115 = state.s103 & ~state.s135;
    state.s115 = state.s103 ^ state.s115;
    state.s95 = state.s115 ^ state.s95;
    state.s95 = state.s32 & ~state.s95;
    state.s115 = state.s115 & ~state.s149;
    state.s115 = state.s126 ^ state.s115;
    state.s93 = state.s115 ^ state.s93;
    state.s103 = state.s149 | state.s103;
    state.s103 = state.s142 ^ state.s103;
    state.s159 = state.s103 ^ state.s159;
    state.s103 = state.s164 ^ state.s24;
    state.s142 = state.s24 & ~state.s120;
    state.s142 = state.s150 ^ state.s142;
    state.s115 = state.s24 & state.s150;
    state.s157 = state.s115 ^ state.s157;
    state.s115 = state.s24 & ~state.s135;
    state.s140 = state.s24 ^ state.s140;
    state.s126 = state.s149 & ~state.s140;
    state.s126 = state.s107 ^ state.s126;
    state.s95 = state.s126 ^ state.s95;
    state.s126 = state.s24 & ~state.s164;
    state.s126 = state.s164 ^ state.s126;
    state.s113 = state.s24 & ~state.s113;
    state.s113 = state.s120 ^ state.s113;
    state.s107 = state.s24 & ~state.s2;
    // s24 & ~(s24 & ~s2) reduces to s24 & s2. For s24=1 and s2=0 the inner term is 1 and the
    // result is 0.
    state.s162 = state.s24 & ~state.s107;
    state.s136 = state.s135 | state.s162;
    state.s136 = state.s125 ^ state.s136;
    state.s136 = state.s136 & ~state.s149;
    state.s136 = state.s140 ^ state.s136;
    state.s158 = state.s136 ^ state.s158;
    state.s116 = state.s162 ^ state.s116;
    state.s115 = state.s162 ^ state.s115;
    state.s162 = state.s107 & ~state.s135;
    state.s162 = state.s107 ^ state.s162;
    state.s136 = state.s32 & ~state.s162;
    state.s140 = state.s135 | state.s107;
    state.s140 = state.s107 ^ state.s140;
    state.s140 = state.s149 & ~state.s140;
    state.s140 = state.s125 ^ state.s140;
    state.s136 = state.s140 ^ state.s136;
    state.s140 = state.s149 | state.s107;
    state.s140 = state.s115 ^ state.s140;
    state.s140 = state.s32 & state.s140;
    state.s140 = state.s162 ^ state.s140;
    state.s107 = state.s135 | state.s107;
    state.s107 = state.s91 ^ state.s107;
    state.s107 = state.s149 | state.s107;
    state.s107 = state.s116 ^ state.s107;
    state.s107 = state.s107 ^ state.s32;
    state.s116 = state.s24 & ~state.s76;
    state.s116 = state.s79 ^ state.s116;
    state.s91 = state.s0 | state.s116;
    state.s91 = state.s113 ^ state.s91;
    state.s116 = state.s0 | state.s116;
    state.s116 = state.s76 ^ state.s116;
    state.s113 = state.s24 & ~state.s32;
    state.s113 = state.s120 ^ state.s113;
    state.s113 = state.s0 | state.s113;
    state.s113 = state.s142 ^ state.s113;
    state.s79 = state.s24 & ~state.s79;
    state.s79 = state.s164 ^ state.s79;
    state.s79 = state.s0 | state.s79;
    state.s79 = state.s161 ^ state.s79;
    state.s161 = state.s24 & ~state.s32;
    state.s161 = state.s32 ^ state.s161;
    state.s164 = state.s161 & ~state.s0;
    state.s164 = state.s24 ^ state.s164;
    state.s161 = state.s0 | state.s161;
    state.s76 = state.s24 & state.s76;
    state.s76 = state.s32 ^ state.s76;
    state.s161 = state.s76 ^ state.s161;
    state.s142 = state.s0 | state.s76;
    state.s142 = state.s103 ^ state.s142;
    state.s120 = state.s24 & ~state.s32;
    state.s120 = state.s0 | state.s120;
    state.s120 = state.s126 ^ state.s120;
    state.s150 = state.s24 & state.s150;
    state.s150 = state.s16 ^ state.s150;
    state.s150 = state.s0 & state.s150;
    state.s150 = state.s103 ^ state.s150;
    state.s87 = state.s163 ^ state.s87;
    state.s87 = state.s57 | state.s87;
    state.s87 = state.s108 ^ state.s87;
    state.s87 = state.s87 & state.s27;
    state.s87 = state.s75 ^ state.s87;
    // s44 is updated, and with s6, s28 and s36 it yields the words that s60 later masks. For
    // example, s115 = s6 & ~(s44 & s6), which reduces to s6 & ~s44.
    state.s44 = state.s87 ^ state.s44;
    state.s87 = state.s44 & ~state.s6;
    state.s75 = state.s6 & ~state.s44;
    state.s108 = state.s75 & ~state.s28;
    state.s108 = state.s75 ^ state.s108;
    state.s108 = state.s108 & ~state.s36;
    state.s75 = state.s75 & ~state.s28;
    state.s75 = state.s87 ^ state.s75;
    // s163 and s75 get the same masked value. s163 is XORed with s87 later, while s75 is combined
    // with s111, so one word cannot hold both.
    state.s163 = state.s75 & ~state.s36;
    state.s75 = state.s75 & ~state.s36;
    state.s103 = state.s44 ^ state.s6;
    state.s126 = state.s103 & ~state.s28;
    state.s162 = state.s44 & state.s6;
    state.s115 = state.s6 & ~state.s162;
    state.s71 = state.s115 ^ state.s71;
    state.s125 = state.s28 | state.s115;
    state.s125 = state.s87 ^ state.s125;
    state.s125 = state.s125 ^ state.s36;
    state.s111 = state.s115 ^ state.s111;
    state.s134 = state.s111 & ~state.s36;
    state.s75 = state.s111 ^ state.s75;
    state.s13 = state.s162 ^ state.s13;
    state.s160 = state.s13 ^ state.s160;
    state.s92 = state.s162 & ~state.s28;
    state.s92 = state.s92 & ~state.s36;
    state.s92 = state.s115 ^ state.s92;
    state.s115 = state.s28 | state.s162;
    state.s67 = state.s6 | state.s44;
    state.s114 = state.s67 & ~state.s28;
    state.s123 = state.s28 | state.s67;
    state.s123 = state.s67 ^ state.s123;
    state.s123 = state.s123 ^ state.s36;
    state.s59 = state.s28 | state.s67;
    state.s59 = state.s87 ^ state.s59;
    state.s72 = state.s59 ^ state.s72;
    state.s59 = state.s67 & ~state.s28;
    state.s59 = state.s162 ^ state.s59;
    state.s59 = state.s59 & ~state.s36;
    state.s87 = state.s67 & ~state.s6;
    state.s163 = state.s87 ^ state.s163;
    state.s126 = state.s87 ^ state.s126;
    state.s128 = state.s126 ^ state.s128;
    state.s126 = state.s36 & ~state.s126;
    state.s126 = state.s111 ^ state.s126;
    state.s111 = state.s28 | state.s87;
    state.s111 = state.s162 ^ state.s111;
    state.s134 = state.s111 ^ state.s134;
    state.s114 = state.s87 ^ state.s114;
    state.s114 = state.s36 | state.s114;
    state.s114 = state.s13 ^ state.s114;
    state.s67 = state.s28 | state.s67;
    state.s67 = state.s103 ^ state.s67;
    state.s59 = state.s67 ^ state.s59;
    // s48 is reassigned here from s78 and s69. All reads of the earlier s48, including the XOR
    // into s149, happen above this line.
    state.s48 = state.s78 & state.s48;
    state.s48 = state.s69 ^ state.s48;
    state.s86 = state.s48 | state.s86;
    state.s86 = state.s131 ^ state.s86;
    // s1 gets its single update and acts as the selector for the following blocks that produce
    // s60, s10, s8 and s58.
    state.s1 = state.s86 ^ state.s1;
    state.s86 = state.s17 & state.s1;
    state.s131 = state.s17 & ~state.s86;
    state.s131 = state.s25 | state.s131;
    state.s131 = state.s33 & state.s131;
    state.s73 = state.s86 ^ state.s73;
    state.s73 = state.s33 & ~state.s73;
    state.s133 = state.s73 ^ state.s133;
    state.s133 = state.s63 | state.s133;
    state.s73 = state.s86 & ~state.s25;
    state.s73 = state.s86 ^ state.s73;
    state.s86 = state.s33 & state.s73;
    state.s73 = state.s33 & ~state.s73;
    state.s48 = state.s1 ^ state.s17;
    state.s69 = state.s25 | state.s48;
    state.s78 = state.s25 | state.s48;
    state.s78 = state.s48 ^ state.s78;
    state.s78 = state.s33 & ~state.s78;
    state.s67 = state.s48 & ~state.s25;
    state.s67 = state.s48 ^ state.s67;
    state.s86 = state.s67 ^ state.s86;
    state.s131 = state.s67 ^ state.s131;
    state.s85 = state.s48 ^ state.s85;
    state.s78 = state.s85 ^ state.s78;
    state.s78 = state.s9 | state.s78;
    state.s78 = state.s131 ^ state.s78;
    state.s78 = state.s63 | state.s78;
    state.s131 = state.s33 & state.s85;
    state.s85 = state.s85 & ~state.s33;
    state.s48 = state.s25 | state.s48;
    state.s48 = state.s1 ^ state.s48;
    state.s67 = state.s1 & ~state.s17;
    state.s67 = state.s67 ^ state.s25;
    state.s85 = state.s67 ^ state.s85;
    state.s103 = state.s25 | state.s1;
    state.s103 = state.s33 & ~state.s103;
    state.s103 = state.s48 ^ state.s103;
    state.s103 = state.s103 & ~state.s9;
    state.s48 = state.s1 | state.s17;
    state.s13 = state.s33 & state.s48;
    state.s13 = state.s67 ^ state.s13;
    state.s103 = state.s13 ^ state.s103;
    state.s48 = state.s48 & ~state.s17;
    state.s131 = state.s48 ^ state.s131;
    state.s131 = state.s9 | state.s131;
    state.s131 = state.s86 ^ state.s131;
    state.s131 = state.s63 & state.s131;
    state.s65 = state.s1 | state.s65;
    state.s65 = state.s97 ^ state.s65;
    // s60 is updated and used as the mask that selects between the s28/s44 terms when building s3,
    // s23 and s5.
    state.s60 = state.s65 ^ state.s60;
    state.s65 = state.s38 | state.s60;
    state.s128 = state.s60 & ~state.s128;
    state.s128 = state.s75 ^ state.s128;
    state.s71 = state.s60 & state.s71;
    state.s71 = state.s108 ^ state.s71;
    state.s71 = state.s71 | state.s52;
    state.s108 = state.s60 & ~state.s22;
    state.s75 = state.s22 | state.s108;
    state.s94 = state.s60 & ~state.s94;
    state.s94 = state.s134 ^ state.s94;
    state.s115 = state.s60 & ~state.s115;
    state.s115 = state.s163 ^ state.s115;
    state.s115 = state.s52 | state.s115;
    state.s163 = state.s22 | state.s60;
    state.s92 = state.s60 & state.s92;
    state.s92 = state.s125 ^ state.s92;
    state.s71 = state.s92 ^ state.s71;
    // s3 is XOR-updated here. Earlier reads of s3 as a mask used its incoming value, and reads
    // below, such as in s13 and s127, see the new one.
    state.s3 = state.s71 ^ state.s3;
    state.s59 = state.s60 & ~state.s59;
    state.s59 = state.s126 ^ state.s59;
    state.s115 = state.s59 ^ state.s115;
    state.s115 = state.s115 ^ state.s17;
    state.s59 = state.s60 & state.s22;
    state.s126 = state.s22 & ~state.s60;
    state.s71 = state.s38 & ~state.s126;
    state.s92 = state.s22 & ~state.s126;
    state.s72 = state.s60 & state.s72;
    state.s72 = state.s123 ^ state.s72;
    state.s72 = state.s52 | state.s72;
    state.s72 = state.s94 ^ state.s72;
    state.s23 = state.s72 ^ state.s23;
    state.s160 = state.s60 & state.s160;
    state.s160 = state.s114 ^ state.s160;
    state.s160 = state.s160 & ~state.s52;
    state.s160 = state.s128 ^ state.s160;
    state.s5 = state.s160 ^ state.s5;
    state.s160 = state.s60 ^ state.s22;
    state.s127 = state.s1 | state.s127;
    state.s127 = state.s80 ^ state.s127;
    state.s10 = state.s127 ^ state.s10;
    state.s127 = state.s1 & ~state.s25;
    state.s127 = state.s17 ^ state.s127;
    state.s73 = state.s127 ^ state.s73;
    state.s127 = state.s25 | state.s1;
    state.s127 = state.s1 ^ state.s127;
    state.s80 = state.s33 & ~state.s127;
    state.s80 = state.s69 ^ state.s80;
    state.s80 = state.s9 | state.s80;
    state.s137 = state.s1 | state.s137;
    state.s137 = state.s152 ^ state.s137;
    // s8 is written once and then masks several prepared terms. These become the XOR updates to
    // s41, s27, s31 and s84.
    state.s8 = state.s137 ^ state.s8;
    state.s151 = state.s8 & state.s151;
    state.s151 = state.s116 ^ state.s151;
    state.s151 = state.s62 & state.s151;
    state.s157 = state.s8 & state.s157;
    state.s157 = state.s79 ^ state.s157;
    state.s157 = state.s157 | state.s62;
    state.s76 = state.s8 & state.s76;
    state.s76 = state.s139 ^ state.s76;
    state.s76 = state.s62 | state.s76;
    state.s120 = state.s8 & state.s120;
    state.s120 = state.s91 ^ state.s120;
    state.s120 = state.s120 & ~state.s62;
    state.s161 = state.s8 & state.s161;
    state.s161 = state.s113 ^ state.s161;
    state.s76 = state.s161 ^ state.s76;
    state.s41 = state.s76 ^ state.s41;
    state.s164 = state.s8 & ~state.s164;
    state.s164 = state.s142 ^ state.s164;
    state.s157 = state.s164 ^ state.s157;
    // s27 is updated, and the following lines build its pairings with s5. For example, s157 = s5 ^
    // (s5 & ~s27) reduces to s5 & s27.
    state.s27 = state.s157 ^ state.s27;
    state.s157 = state.s5 & ~state.s27;
    state.s157 = state.s5 ^ state.s157;
    state.s142 = state.s27 | state.s5;
    state.s76 = state.s5 ^ state.s27;
    state.s161 = state.s5 & ~state.s27;
    state.s151 = state.s164 ^ state.s151;
    state.s31 = state.s151 ^ state.s31;
    state.s110 = state.s8 & state.s110;
    state.s110 = state.s150 ^ state.s110;
    state.s120 = state.s110 ^ state.s120;
    state.s84 = state.s120 ^ state.s84;
    state.s120 = state.s5 | state.s84;
    state.s110 = state.s5 & ~state.s84;
    state.s64 = state.s64 & ~state.s1;
    state.s64 = state.s145 ^ state.s64;
    // s58 is updated. Together with s34, s42, s26 and s50 it drives the block that ends in the
    // second update of s7 and in s21, s57 and s47.
    state.s58 = state.s64 ^ state.s58;
    state.s64 = state.s42 & state.s58;
    state.s145 = state.s34 ^ state.s58;
    state.s150 = state.s42 & state.s145;
    state.s151 = state.s34 & ~state.s58;
    state.s164 = state.s58 | state.s151;
    state.s113 = state.s34 | state.s58;
    state.s91 = state.s58 & ~state.s34;
    state.s139 = state.s58 & ~state.s91;
    state.s79 = state.s50 & ~state.s91;
    state.s116 = state.s1 & ~state.s25;
    state.s137 = state.s116 & ~state.s33;
    state.s137 = state.s9 | state.s137;
    state.s137 = state.s85 ^ state.s137;
    state.s133 = state.s137 ^ state.s133;
    // s40 is updated and masks s140, s95 and s93, producing the new s15, s37 and s19. s37 is
    // rewritten here for the second time.
    state.s40 = state.s133 ^ state.s40;
    state.s140 = state.s40 & ~state.s140;
    state.s140 = state.s136 ^ state.s140;
    state.s15 = state.s140 ^ state.s15;
    state.s140 = state.s15 & ~state.s23;
    state.s136 = state.s31 | state.s15;
    state.s133 = state.s15 & state.s23;
    state.s89 = state.s40 & ~state.s89;
    state.s89 = state.s158 ^ state.s89;
    state.s89 = state.s89 ^ state.s1;
    state.s158 = state.s89 & state.s115;
    state.s95 = state.s40 & ~state.s95;
    state.s95 = state.s107 ^ state.s95;
    state.s37 = state.s95 ^ state.s37;
    state.s95 = state.s37 & ~state.s5;
    state.s107 = state.s5 | state.s37;
    state.s93 = state.s40 & state.s93;
    state.s93 = state.s159 ^ state.s93;
    state.s19 = state.s93 ^ state.s19;
    state.s93 = state.s19 & ~state.s27;
    state.s159 = state.s27 | state.s19;
    state.s116 = state.s33 & state.s116;
    state.s116 = state.s127 ^ state.s116;
    state.s116 = state.s9 | state.s116;
    state.s116 = state.s73 ^ state.s116;
    state.s131 = state.s116 ^ state.s131;
    // s26 gets its single update and selects among the s34/s58/s135/s2 combinations for the rest
    // of the method.
    state.s26 = state.s131 ^ state.s26;
    state.s131 = state.s26 & ~state.s113;
    state.s131 = state.s42 & state.s131;
    state.s73 = state.s26 & ~state.s58;
    state.s73 = state.s42 | state.s73;
    state.s113 = state.s113 ^ state.s26;
    state.s131 = state.s113 ^ state.s131;
    state.s127 = state.s26 & state.s34;
    state.s127 = state.s58 ^ state.s127;
    state.s127 = state.s42 & state.s127;
    state.s137 = state.s26 & ~state.s91;
    state.s137 = state.s151 ^ state.s137;
    state.s85 = state.s42 & state.s137;
    state.s85 = state.s139 ^ state.s85;
    state.s152 = state.s26 & state.s164;
    state.s152 = state.s34 ^ state.s152;
    state.s64 = state.s152 ^ state.s64;
    state.s64 = state.s50 & state.s64;
    state.s152 = state.s135 | state.s26;
    state.s69 = state.s2 | state.s152;
    state.s152 = state.s2 | state.s152;
    state.s152 = state.s26 ^ state.s152;
    state.s128 = state.s26 & ~state.s34;
    state.s128 = state.s145 ^ state.s128;
    state.s114 = state.s42 & state.s128;
    state.s128 = state.s128 & ~state.s42;
    state.s72 = state.s26 & ~state.s139;
    state.s72 = state.s58 ^ state.s72;
    state.s94 = state.s26 & state.s135;
    state.s123 = state.s94 & ~state.s34;
    state.s123 = state.s118 ^ state.s123;
    state.s123 = state.s123 & ~state.s105;
    state.s125 = state.s94 & ~state.s2;
    state.s134 = state.s94 ^ state.s2;
    state.s134 = state.s134 | state.s34;
    state.s134 = state.s94 ^ state.s134;
    state.s134 = state.s105 | state.s134;
    state.s97 = state.s26 & ~state.s91;
    state.s97 = state.s91 ^ state.s97;
    state.s97 = state.s97 & ~state.s42;
    state.s97 = state.s137 ^ state.s97;
    state.s79 = state.s97 ^ state.s79;
    state.s97 = state.s135 ^ state.s26;
    state.s69 = state.s97 ^ state.s69;
    state.s137 = state.s34 & state.s69;
    state.s137 = state.s105 | state.s137;
    state.s69 = state.s34 & ~state.s69;
    state.s86 = state.s2 | state.s97;
    state.s48 = state.s86 | state.s34;
    state.s48 = state.s152 ^ state.s48;
    state.s134 = state.s48 ^ state.s134;
    state.s134 = state.s10 & state.s134;
    state.s86 = state.s86 & ~state.s34;
    state.s48 = state.s26 & ~state.s135;
    state.s96 = state.s48 ^ state.s96;
    state.s96 = state.s96 & ~state.s105;
    state.s152 = state.s48 ^ state.s2;
    state.s48 = state.s26 & ~state.s48;
    state.s48 = state.s2 | state.s48;
    state.s48 = state.s94 ^ state.s48;
    state.s48 = state.s34 & ~state.s48;
    state.s48 = state.s97 ^ state.s48;
    state.s13 = state.s26 & state.s91;
    state.s13 = state.s91 ^ state.s13;
    state.s13 = state.s42 & ~state.s13;
    state.s13 = state.s113 ^ state.s13;
    state.s64 = state.s13 ^ state.s64;
    state.s13 = state.s26 & ~state.s34;
    state.s13 = state.s58 ^ state.s13;
    state.s128 = state.s13 ^ state.s128;
    state.s128 = state.s50 & ~state.s128;
    state.s113 = state.s42 & ~state.s13;
    state.s113 = state.s72 ^ state.s113;
    state.s113 = state.s50 & state.s113;
    state.s72 = state.s26 & ~state.s145;
    state.s72 = state.s145 ^ state.s72;
    state.s150 = state.s72 ^ state.s150;
    state.s150 = state.s50 & ~state.s150;
    state.s150 = state.s85 ^ state.s150;
    state.s150 = state.s4 | state.s150;
    state.s72 = state.s42 & ~state.s72;
    state.s85 = state.s26 & ~state.s151;
    state.s85 = state.s145 ^ state.s85;
    state.s85 = state.s42 | state.s85;
    state.s85 = state.s13 ^ state.s85;
    state.s113 = state.s85 ^ state.s113;
    state.s150 = state.s113 ^ state.s150;
    // Second XOR update of s7. s136 reads this new value at once, while all earlier mask uses of
    // s7 read the first-updated value.
    state.s7 = state.s150 ^ state.s7;
    state.s136 = state.s7 & state.s136;
    state.s150 = state.s26 & ~state.s34;
    state.s150 = state.s139 ^ state.s150;
    state.s139 = state.s42 & ~state.s150;
    state.s139 = state.s150 ^ state.s139;
    state.s150 = state.s26 & state.s58;
    state.s150 = state.s145 ^ state.s150;
    state.s145 = state.s42 & state.s150;
    state.s145 = state.s34 ^ state.s145;
    state.s145 = state.s50 & state.s145;
    state.s145 = state.s127 ^ state.s145;
    state.s145 = state.s4 | state.s145;
    state.s73 = state.s150 ^ state.s73;
    state.s128 = state.s73 ^ state.s128;
    state.s145 = state.s128 ^ state.s145;
    // s21 is updated. s128 = s37 & ~(s37 & ~s21) reduces to s37 & s21, as the next two lines show.
    state.s21 = state.s145 ^ state.s21;
    state.s145 = state.s37 & ~state.s21;
    state.s128 = state.s37 & ~state.s145;
    state.s107 = state.s145 ^ state.s107;
    state.s107 = state.s107 & ~state.s84;
    state.s107 = state.s21 ^ state.s107;
    state.s73 = state.s5 | state.s145;
    state.s73 = state.s37 ^ state.s73;
    state.s73 = state.s84 | state.s73;
    state.s150 = state.s5 | state.s145;
    state.s127 = state.s145 & ~state.s5;
    state.s113 = state.s21 & ~state.s37;
    state.s85 = state.s5 | state.s113;
    state.s13 = state.s5 | state.s113;
    state.s13 = state.s128 ^ state.s13;
    state.s128 = state.s37 | state.s113;
    state.s85 = state.s128 ^ state.s85;
    state.s85 = state.s84 | state.s85;
    state.s128 = state.s128 & ~state.s5;
    state.s128 = state.s21 ^ state.s128;
    state.s85 = state.s128 ^ state.s85;
    state.s113 = state.s113 & ~state.s5;
    state.s113 = state.s145 ^ state.s113;
    state.s110 = state.s113 ^ state.s110;
    state.s113 = state.s37 | state.s21;
    state.s95 = state.s113 ^ state.s95;
    state.s113 = state.s84 & ~state.s95;
    state.s113 = state.s21 ^ state.s113;
    state.s73 = state.s95 ^ state.s73;
    state.s95 = state.s21 ^ state.s5;
    state.s145 = state.s95 | state.s84;
    state.s145 = state.s127 ^ state.s145;
    state.s95 = state.s95 | state.s84;
    state.s95 = state.s13 ^ state.s95;
    state.s13 = state.s21 ^ state.s37;
    state.s150 = state.s13 ^ state.s150;
    state.s120 = state.s150 ^ state.s120;
    state.s150 = state.s26 & state.s164;
    state.s72 = state.s150 ^ state.s72;
    state.s72 = state.s50 & state.s72;
    state.s72 = state.s131 ^ state.s72;
    state.s72 = state.s72 & ~state.s4;
    state.s72 = state.s79 ^ state.s72;
    // s57 is XOR-updated a second time. The identical AND terms that follow (s72 and s79, then
    // s131, s150 and s128) each seed a separate word but are not read again in this method.
    state.s57 = state.s72 ^ state.s57;
    state.s72 = state.s57 & ~state.s41;
    state.s79 = state.s57 & ~state.s41;
    state.s131 = state.s57 & state.s41;
    state.s150 = state.s57 & state.s41;
    state.s13 = state.s57 & state.s3;
    state.s127 = state.s41 ^ state.s57;
    state.s127 = state.s3 & state.s127;
    state.s128 = state.s57 & state.s41;
    state.s164 = state.s26 & state.s164;
    state.s164 = state.s151 ^ state.s164;
    state.s114 = state.s164 ^ state.s114;
    state.s114 = state.s50 & ~state.s114;
    state.s114 = state.s139 ^ state.s114;
    state.s114 = state.s114 & ~state.s4;
    state.s114 = state.s64 ^ state.s114;
    // s47 is written once by XOR and not read elsewhere in this method.
    state.s47 = state.s114 ^ state.s47;
    state.s114 = state.s135 & ~state.s26;
    state.s64 = state.s114 | state.s26;
    state.s139 = state.s64 & ~state.s2;
    state.s139 = state.s135 ^ state.s139;
    state.s86 = state.s139 ^ state.s86;
    state.s137 = state.s86 ^ state.s137;
    state.s134 = state.s137 ^ state.s134;
    // s134 is XORed with s25 after its s137 term. The next four lines pair it with s115, which was
    // last set in the s60 block.
    state.s134 = state.s134 ^ state.s25;
    state.s137 = state.s115 | state.s134;
    state.s86 = state.s134 & ~state.s115;
    state.s164 = state.s115 | state.s134;
    state.s151 = state.s134 & ~state.s115;
    state.s69 = state.s139 ^ state.s69;
    state.s64 = state.s64 & ~state.s2;
    state.s64 = state.s64 & ~state.s34;
    state.s64 = state.s125 ^ state.s64;
    state.s64 = state.s10 & ~state.s64;
    state.s141 = state.s114 ^ state.s141;
    state.s141 = state.s141 | state.s34;
    state.s141 = state.s2 ^ state.s141;
    state.s141 = state.s105 | state.s141;
    state.s125 = state.s2 | state.s114;
    state.s125 = state.s135 ^ state.s125;
    state.s91 = state.s34 & state.s125;
    state.s91 = state.s152 ^ state.s91;
    state.s91 = state.s91 & ~state.s105;
    state.s91 = state.s48 ^ state.s91;
    state.s125 = state.s125 & ~state.s34;
    state.s125 = state.s97 ^ state.s125;
    state.s141 = state.s125 ^ state.s141;
    state.s125 = state.s114 & ~state.s2;
    state.s125 = state.s114 ^ state.s125;
    state.s125 = state.s34 & state.s125;
    state.s125 = state.s118 ^ state.s125;
    state.s123 = state.s125 ^ state.s123;
    state.s123 = state.s10 & ~state.s123;
    state.s123 = state.s91 ^ state.s123;
    // s39 gets its single update. The lines after it derive AND, AND-NOT and XOR combinations with
    // s31, and s118 and s48 both receive s39 & s31.
    state.s39 = state.s123 ^ state.s39;
    state.s123 = state.s39 & ~state.s31;
    state.s91 = state.s31 ^ state.s39;
    state.s125 = state.s39 & ~state.s31;
    state.s118 = state.s39 & state.s31;
    state.s48 = state.s39 & state.s31;
    // s67 is recomputed last. Like the s39/s31 combinations above it, nothing later in this method
    // reads it, so its value simply remains in the state when the call returns.
    state.s67 = state.s2 | state.s114;
    state.s67 = state.s97 ^ state.s67;
  }
}
