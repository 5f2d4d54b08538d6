/*
 * Holds a fixed table of named integer values: scalar int constants whose values run from 0 to 74,
 * followed by int arrays of much larger numbers, with no methods. Callers read every value by
 * field name. The scalars are set from literals, so the compiler copies their values straight into
 * each class that reads them. The arrays are built once, when this class is initialized, and are
 * read through their fields at run time. Values are not unique: many scalars share a number, and
 * the same array element often appears in several arrays.
 */
package app.resources;

/**
 * Declared abstract with no constructor written, so `new ResourceIds()` does not compile, but a
 * subclass could still be declared and would inherit every field. Each scalar is static final and
 * set from a literal, so it is a compile-time constant. Changing one means every class that reads
 * it must be recompiled, or those classes keep the old value.
 */
public abstract class ResourceIds {
    /**
     * The names with no digit suffix from ID_A to ID_R hold 10 to 27 in letter order, and ID_W to
     * ID_Z hold 0 to 3. No field in this uppercase, no-suffix set holds 4 to 9.
     */
    public static final int ID_A = 10;
    /**
     * ID_A0 to ID_Z0 climb by one from 3 to 28. The same run then carries on at ID_a1 = 29, ID_b1
     * = 30 and onward, so a name's suffix does not show which run it belongs to. Look up each
     * value rather than working it out from a neighbouring name.
     */
    public static final int ID_A0 = 3;
    /**
     * ID_A1 and ID_D1 are both 0, as are ID_G3, ID_J5, ID_L5 and many more. A bare 0 therefore
     * cannot tell which name it came from, and a switch that used two of these fields as case
     * labels would fail to compile because the labels would repeat.
     */
    public static final int ID_A1 = 0;
    public static final int ID_A2 = 12;
    public static final int ID_A3 = 7;
    public static final int ID_A4 = 2;
    /**
     * ID_A5 = 19 continues a run that starts at ID_h5 = 0 and climbs through the lowercase names
     * ending in 5 up to ID_z5 = 18. It then goes on from ID_B5 = 20 to ID_H5 = 26.
     */
    public static final int ID_A5 = 19;
    /**
     * ID_A6 = 41 follows directly after ID_z6 = 40. That run begins at ID_a6 = 15, goes through
     * every lowercase name ending in 6, and then continues here up to ID_V6 = 62.
     */
    public static final int ID_A6 = 41;
    public static final int ID_B = 11;
    public static final int ID_B0 = 4;
    public static final int ID_B1 = 1;
    public static final int ID_B2 = 13;
    public static final int ID_B3 = 8;
    public static final int ID_B4 = 3;
    public static final int ID_B5 = 20;
    public static final int ID_B6 = 42;
    public static final int ID_C = 12;
    public static final int ID_C0 = 5;
    public static final int ID_C2 = 14;
    public static final int ID_C3 = 9;
    public static final int ID_C4 = 4;
    public static final int ID_C5 = 21;
    public static final int ID_C6 = 43;
    public static final int ID_D = 13;
    public static final int ID_D0 = 6;
    public static final int ID_D1 = 0;
    public static final int ID_D2 = 15;
    public static final int ID_D3 = 10;
    public static final int ID_D4 = 5;
    public static final int ID_D5 = 22;
    public static final int ID_D6 = 44;
    public static final int ID_E = 14;
    public static final int ID_E0 = 7;
    public static final int ID_E1 = 1;
    public static final int ID_E2 = 16;
    public static final int ID_E4 = 6;
    public static final int ID_E5 = 23;
    public static final int ID_E6 = 45;
    public static final int ID_F = 15;
    public static final int ID_F0 = 8;
    public static final int ID_F1 = 2;
    public static final int ID_F2 = 17;
    public static final int ID_F4 = 7;
    public static final int ID_F5 = 24;
    public static final int ID_F6 = 46;
    public static final int ID_G = 16;
    public static final int ID_G0 = 9;
    public static final int ID_G1 = 3;
    public static final int ID_G2 = 18;
    public static final int ID_G3 = 0;
    public static final int ID_G4 = 8;
    public static final int ID_G5 = 25;
    public static final int ID_G6 = 47;
    public static final int ID_H = 17;
    public static final int ID_H0 = 10;
    public static final int ID_H1 = 4;
    public static final int ID_H2 = 19;
    public static final int ID_H3 = 1;
    public static final int ID_H4 = 9;
    public static final int ID_H5 = 26;
    public static final int ID_H6 = 48;
    public static final int ID_I = 18;
    public static final int ID_I0 = 11;
    public static final int ID_I1 = 5;
    /**
     * ID_I2 is 21 while ID_H2 is 19, so no uppercase name ending in 2 holds 20. Code that assumes
     * neighbouring letters differ by one would be off by one from here on.
     */
    public static final int ID_I2 = 21;
    public static final int ID_I3 = 2;
    public static final int ID_I6 = 49;
    public static final int ID_J = 19;
    public static final int ID_J0 = 12;
    public static final int ID_J1 = 6;
    public static final int ID_J2 = 22;
    public static final int ID_J3 = 3;
    /**
     * ID_J5 is 0 rather than 27, the next step after ID_H5 = 26. ID_L5 is also 0, and ID_M5 = 1
     * starts a run through ID_Z5 = 14 that continues at ID_a6 = 15.
     */
    public static final int ID_J5 = 0;
    public static final int ID_J6 = 50;
    public static final int ID_K = 20;
    public static final int ID_K0 = 13;
    public static final int ID_K1 = 7;
    public static final int ID_K2 = 23;
    public static final int ID_K4 = 2;
    public static final int ID_K6 = 51;
    public static final int ID_L = 21;
    public static final int ID_L0 = 14;
    public static final int ID_L1 = 8;
    public static final int ID_L3 = 0;
    public static final int ID_L4 = 3;
    public static final int ID_L5 = 0;
    public static final int ID_L6 = 52;
    public static final int ID_M = 22;
    public static final int ID_M0 = 15;
    public static final int ID_M1 = 9;
    public static final int ID_M2 = 0;
    public static final int ID_M3 = 1;
    public static final int ID_M4 = 4;
    public static final int ID_M5 = 1;
    public static final int ID_M6 = 53;
    public static final int ID_N = 23;
    public static final int ID_N0 = 16;
    public static final int ID_N1 = 10;
    public static final int ID_N2 = 1;
    public static final int ID_N4 = 5;
    public static final int ID_N5 = 2;
    public static final int ID_N6 = 54;
    public static final int ID_O = 24;
    public static final int ID_O0 = 17;
    public static final int ID_O1 = 11;
    public static final int ID_O2 = 2;
    public static final int ID_O3 = 0;
    public static final int ID_O4 = 6;
    public static final int ID_O5 = 3;
    public static final int ID_O6 = 55;
    public static final int ID_P = 25;
    public static final int ID_P0 = 18;
    public static final int ID_P1 = 12;
    public static final int ID_P2 = 3;
    public static final int ID_P3 = 1;
    public static final int ID_P5 = 4;
    public static final int ID_P6 = 56;
    public static final int ID_Q = 26;
    public static final int ID_Q0 = 19;
    /**
     * ID_Q1 is 15 while ID_P1 is 12, so 13 and 14 are not used by the names ending in 1 here.
     */
    public static final int ID_Q1 = 15;
    public static final int ID_Q2 = 4;
    public static final int ID_Q5 = 5;
    public static final int ID_Q6 = 57;
    public static final int ID_R = 27;
    public static final int ID_R0 = 20;
    public static final int ID_R1 = 16;
    public static final int ID_R2 = 5;
    public static final int ID_R3 = 0;
    public static final int ID_R5 = 6;
    public static final int ID_R6 = 58;
    public static final int ID_S0 = 21;
    public static final int ID_S3 = 1;
    public static final int ID_S4 = 0;
    public static final int ID_S5 = 7;
    public static final int ID_S6 = 59;
    public static final int ID_T0 = 22;
    public static final int ID_T1 = 0;
    public static final int ID_T2 = 0;
    public static final int ID_T4 = 1;
    public static final int ID_T5 = 8;
    public static final int ID_T6 = 60;
    public static final int ID_U0 = 23;
    public static final int ID_U2 = 2;
    public static final int ID_U4 = 2;
    public static final int ID_U5 = 9;
    public static final int ID_U6 = 61;
    public static final int ID_V0 = 24;
    public static final int ID_V2 = 4;
    public static final int ID_V3 = 0;
    public static final int ID_V4 = 3;
    public static final int ID_V5 = 10;
    public static final int ID_V6 = 62;
    public static final int ID_W = 0;
    public static final int ID_W0 = 25;
    public static final int ID_W2 = 7;
    public static final int ID_W3 = 1;
    public static final int ID_W4 = 4;
    public static final int ID_W5 = 11;
    /**
     * ID_W6 is 65 while ID_V6 is 62, so 63 and 64 are skipped. The run goes on through ID_X6 = 66,
     * ID_Y6 = 67 and ID_Z6 = 68, then continues as ID_a7 = 69 up to ID_f7 = 74, the largest scalar
     * in the class.
     */
    public static final int ID_W6 = 65;
    public static final int ID_X = 1;
    public static final int ID_X0 = 26;
    public static final int ID_X1 = 0;
    public static final int ID_X3 = 2;
    public static final int ID_X4 = 5;
    public static final int ID_X5 = 12;
    public static final int ID_X6 = 66;
    public static final int ID_Y = 2;
    public static final int ID_Y0 = 27;
    public static final int ID_Y1 = 1;
    public static final int ID_Y2 = 1;
    public static final int ID_Y3 = 3;
    public static final int ID_Y4 = 6;
    public static final int ID_Y5 = 13;
    public static final int ID_Y6 = 67;
    public static final int ID_Z = 3;
    public static final int ID_Z0 = 28;
    public static final int ID_Z1 = 2;
    public static final int ID_Z2 = 2;
    public static final int ID_Z3 = 4;
    public static final int ID_Z4 = 7;
    public static final int ID_Z5 = 14;
    public static final int ID_Z6 = 68;
    /**
     * ID_a0 = 4 starts a separate run from the uppercase names ending in 0. It climbs by one to
     * ID_s0 = 22, then jumps to ID_t0 = 24, skipping 23.
     */
    public static final int ID_a0 = 4;
    public static final int ID_a1 = 29;
    public static final int ID_a3 = 3;
    public static final int ID_a5 = 8;
    public static final int ID_a6 = 15;
    public static final int ID_a7 = 69;
    public static final int ID_b = 0;
    public static final int ID_b0 = 5;
    public static final int ID_b1 = 30;
    public static final int ID_b3 = 4;
    public static final int ID_b4 = 0;
    public static final int ID_b5 = 9;
    public static final int ID_b6 = 16;
    public static final int ID_b7 = 70;
    public static final int ID_c = 1;
    public static final int ID_c0 = 6;
    public static final int ID_c1 = 31;
    public static final int ID_c3 = 5;
    public static final int ID_c4 = 1;
    public static final int ID_c6 = 17;
    public static final int ID_c7 = 71;
    public static final int ID_d = 2;
    public static final int ID_d0 = 7;
    public static final int ID_d1 = 32;
    public static final int ID_d3 = 7;
    public static final int ID_d4 = 2;
    public static final int ID_d5 = 0;
    public static final int ID_d6 = 18;
    public static final int ID_d7 = 72;
    public static final int ID_e = 3;
    public static final int ID_e0 = 8;
    public static final int ID_e1 = 33;
    public static final int ID_e3 = 8;
    public static final int ID_e6 = 19;
    public static final int ID_e7 = 73;
    public static final int ID_f = 4;
    public static final int ID_f0 = 9;
    public static final int ID_f1 = 34;
    public static final int ID_f3 = 9;
    public static final int ID_f6 = 20;
    public static final int ID_f7 = 74;
    public static final int ID_g = 5;
    public static final int ID_g0 = 10;
    public static final int ID_g1 = 35;
    public static final int ID_g2 = 0;
    public static final int ID_g3 = 10;
    public static final int ID_g4 = 0;
    public static final int ID_g6 = 21;
    public static final int ID_h = 6;
    public static final int ID_h0 = 11;
    public static final int ID_h1 = 36;
    public static final int ID_h2 = 1;
    public static final int ID_h4 = 1;
    public static final int ID_h5 = 0;
    public static final int ID_h6 = 22;
    public static final int ID_h7 = 0;
    public static final int ID_i = 7;
    public static final int ID_i0 = 12;
    public static final int ID_i1 = 37;
    public static final int ID_i2 = 2;
    public static final int ID_i3 = 0;
    public static final int ID_i4 = 2;
    public static final int ID_i5 = 1;
    public static final int ID_i6 = 23;
    public static final int ID_i7 = 1;
    public static final int ID_j = 8;
    public static final int ID_j0 = 13;
    /**
     * ID_j1 is 39 while ID_i1 is 37, so 38 is skipped in the run that began at ID_a1 = 29. The run
     * ends at ID_l1 = 41.
     */
    public static final int ID_j1 = 39;
    public static final int ID_j2 = 3;
    public static final int ID_j3 = 1;
    public static final int ID_j4 = 3;
    public static final int ID_j5 = 2;
    public static final int ID_j6 = 24;
    public static final int ID_j7 = 2;
    public static final int ID_k0 = 14;
    public static final int ID_k1 = 40;
    public static final int ID_k2 = 4;
    public static final int ID_k3 = 2;
    public static final int ID_k4 = 4;
    public static final int ID_k5 = 3;
    public static final int ID_k6 = 25;
    public static final int ID_l0 = 15;
    public static final int ID_l1 = 41;
    public static final int ID_l2 = 5;
    public static final int ID_l3 = 3;
    public static final int ID_l5 = 4;
    public static final int ID_l6 = 26;
    public static final int ID_m = 0;
    public static final int ID_m0 = 16;
    public static final int ID_m2 = 6;
    public static final int ID_m3 = 4;
    public static final int ID_m5 = 5;
    public static final int ID_m6 = 27;
    public static final int ID_n = 1;
    public static final int ID_n0 = 17;
    public static final int ID_n3 = 5;
    public static final int ID_n5 = 6;
    public static final int ID_n6 = 28;
    public static final int ID_o = 2;
    public static final int ID_o0 = 18;
    public static final int ID_o2 = 0;
    public static final int ID_o3 = 6;
    public static final int ID_o5 = 7;
    public static final int ID_o6 = 29;
    public static final int ID_p0 = 19;
    public static final int ID_p1 = 0;
    public static final int ID_p2 = 1;
    public static final int ID_p3 = 7;
    public static final int ID_p5 = 8;
    public static final int ID_p6 = 30;
    public static final int ID_q = 0;
    public static final int ID_q0 = 20;
    public static final int ID_q1 = 1;
    public static final int ID_q2 = 2;
    public static final int ID_q3 = 8;
    public static final int ID_q4 = 0;
    public static final int ID_q5 = 9;
    public static final int ID_q6 = 31;
    public static final int ID_r = 1;
    public static final int ID_r0 = 21;
    public static final int ID_r2 = 3;
    public static final int ID_r3 = 9;
    public static final int ID_r5 = 10;
    public static final int ID_r6 = 32;
    public static final int ID_s = 2;
    public static final int ID_s0 = 22;
    public static final int ID_s1 = 0;
    public static final int ID_s2 = 4;
    public static final int ID_s5 = 11;
    public static final int ID_s6 = 33;
    public static final int ID_t = 3;
    public static final int ID_t0 = 24;
    public static final int ID_t1 = 1;
    public static final int ID_t2 = 5;
    public static final int ID_t5 = 12;
    public static final int ID_t6 = 34;
    public static final int ID_u = 4;
    public static final int ID_u1 = 2;
    public static final int ID_u2 = 6;
    public static final int ID_u3 = 0;
    public static final int ID_u4 = 0;
    public static final int ID_u5 = 13;
    public static final int ID_u6 = 35;
    public static final int ID_v = 5;
    public static final int ID_v0 = 0;
    public static final int ID_v2 = 7;
    public static final int ID_v3 = 1;
    public static final int ID_v5 = 14;
    public static final int ID_v6 = 36;
    public static final int ID_w = 6;
    public static final int ID_w2 = 8;
    public static final int ID_w3 = 2;
    public static final int ID_w5 = 15;
    public static final int ID_w6 = 37;
    public static final int ID_x = 7;
    public static final int ID_x0 = 0;
    public static final int ID_x2 = 9;
    public static final int ID_x3 = 3;
    public static final int ID_x5 = 16;
    public static final int ID_x6 = 38;
    public static final int ID_y = 8;
    public static final int ID_y0 = 1;
    public static final int ID_y2 = 10;
    public static final int ID_y3 = 4;
    public static final int ID_y4 = 0;
    public static final int ID_y5 = 17;
    public static final int ID_y6 = 39;
    public static final int ID_z = 9;
    public static final int ID_z0 = 2;
    public static final int ID_z2 = 11;
    public static final int ID_z3 = 6;
    public static final int ID_z4 = 1;
    public static final int ID_z5 = 18;
    public static final int ID_z6 = 40;
    /**
     * IDS_a has 9 elements, so the valid positions are 0 to 8; any other index throws
     * ArrayIndexOutOfBoundsException. Each array in this class lists its elements in strictly
     * rising order, so the values below 17,000,000 always come first. An element inserted out of
     * order would break that pattern.
     */
    public static final int[] IDS_a = {
            16842964, 16843919, 16844096, 2130969064, 2130969093, 2130969387, 2130969388, 2130969389,
            2130969756
    };
    /**
     * IDS_k has 4 elements, positions 0 to 3. Its values sit close to the two in IDS_E3, but the
     * two arrays share no element.
     */
    public static final int[] IDS_k = {2130969747, 2130969748, 2130969752, 2130969753};
    /**
     * IDS_l has 3 consecutive values.
     */
    public static final int[] IDS_l = {2130969383, 2130969384, 2130969385};
    /**
     * IDS_p has 28 elements, positions 0 to 27, and all of them are from the larger band.
     */
    public static final int[] IDS_p = {
            2130968640, 2130968652, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130968667,
            2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676,
            2130968677, 2130968678, 2130968679, 2130969225, 2130969226, 2130969311, 2130969478, 2130969482,
            2130969565, 2130969567, 2130970000, 2130970001
    };
    /**
     * IDS_S has 16 elements, positions 0 to 15. Only its first element is from the smaller band.
     */
    public static final int[] IDS_S = {
            16843065, 2130969210, 2130969249, 2130969253, 2130969258, 2130969492, 2130969700, 2130969702,
            2130969958, 2130969961, 2130969978, 2130970010, 2130970016, 2130970018, 2130970019, 2130970020
    };
    /**
     * IDS_T has 17 elements. It shares 2130969579, 2130969581 and 2130969582 with IDS_V, but each
     * array holds its own separate literal, so a change to one does not carry over to the other.
     */
    public static final int[] IDS_T = {
            2130968617, 2130968660, 2130969064, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131,
            2130969132, 2130969133, 2130969214, 2130969488, 2130969557, 2130969579, 2130969581, 2130969582,
            2130969642
    };
    /**
     * IDS_U has 5 elements. Its last two, 2130969676 and 2130969687, appear together in many
     * arrays here, including IDS_V, IDS_w0, IDS_C1, IDS_n2, IDS_N3 and IDS_K5, so a change to that
     * pair has to be repeated in each of them.
     */
    public static final int[] IDS_U = {
            16843072, 2130968900, 2130969272, 2130969676, 2130969687
    };
    /**
     * IDS_V has 25 elements, positions 0 to 24. Its first five elements match the first five of
     * IDS_J4, and all three elements of IDS_x1 appear in it.
     */
    public static final int[] IDS_V = {
            16843039, 16843040, 16843840, 2130968660, 2130968686, 2130968687, 2130968688, 2130968689,
            2130968690, 2130968691, 2130968693, 2130968694, 2130968695, 2130968696, 2130969198, 2130969416,
            2130969417, 2130969418, 2130969579, 2130969581, 2130969582, 2130969586, 2130969676, 2130969687,
            2130969699
    };
    /**
     * IDS_u0 has 11 elements that form one unbroken range, from 2130968746 to 2130968756.
     */
    public static final int[] IDS_u0 = {
            2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753,
            2130968754, 2130968755, 2130968756
    };
    /**
     * IDS_w0 has 42 elements, positions 0 to 41, and its first 7 are from the smaller band. Its
     * first element, 16842804, also opens IDS_a4, IDS_v4, IDS_w4, IDS_g7 and IDS_k7.
     */
    public static final int[] IDS_w0 = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968766,
            2130968767, 2130968771, 2130968772, 2130968777, 2130968778, 2130968779, 2130968781, 2130968782,
            2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968792, 2130968793, 2130968794,
            2130968796, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817,
            2130969081, 2130969211, 2130969229, 2130969234, 2130969644, 2130969676, 2130969687, 2130969705,
            2130969877, 2130969892
    };
    /**
     * IDS_m1 has 7 elements. It shares 2130969671 and 2130969718 with IDS_S2.
     */
    public static final int[] IDS_m1 = {
            2130968765, 2130968788, 2130968789, 2130968790, 2130969671, 2130969717, 2130969718
    };
    public static final int[] IDS_n1 = {
            2130969248, 2130969251, 2130969254, 2130969256, 2130969257
    };
    /**
     * IDS_o1 has 2 elements, positions 0 and 1.
     */
    public static final int[] IDS_o1 = {
            2130968807, 2130968810
    };
    /**
     * IDS_r1 has 3 elements. Its middle one, 2130969450, is the only element of IDS_p4.
     */
    public static final int[] IDS_r1 = {
            2130968808, 2130969450, 2130969672
    };
    /**
     * IDS_v1 has 33 elements, positions 0 to 32, and all of them are from the larger band.
     */
    public static final int[] IDS_v1 = {
            2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968941, 2130969104,
            2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112,
            2130969113, 2130969114, 2130969126, 2130969193, 2130969481, 2130969653, 2130969655, 2130969757,
            2130969769, 2130969771, 2130969927, 2130969929, 2130969930, 2130969937, 2130969938, 2130969941,
            2130969945
    };
    public static final int[] IDS_w1 = {
            2130969321, 2130969322
    };
    /**
     * IDS_x1 has 3 elements, and all three also appear in IDS_V.
     */
    public static final int[] IDS_x1 = {
            2130968660, 2130969579, 2130969586
    };
    public static final int[] IDS_y1 = {
            2130968822, 2130969064, 2130969116, 2130969117, 2130969211, 2130969705, 2130969709
    };
    /**
     * IDS_z1 has 2 elements. Its first one is the only element of IDS_S1.
     */
    public static final int[] IDS_z1 = {
            2130968684, 2130968685
    };
    /**
     * IDS_C1 has 17 elements, positions 0 to 16, and only its first is from the smaller band.
     */
    public static final int[] IDS_C1 = {
            16842766, 2130968660, 2130968661, 2130968700, 2130969064, 2130969081, 2130969134, 2130969135,
            2130969211, 2130969227, 2130969480, 2130969619, 2130969644, 2130969676, 2130969687, 2130969705,
            2130969993
    };
    /**
     * IDS_S1 has a single element, so 0 is its only valid position.
     */
    public static final int[] IDS_S1 = {
            2130968684
    };
    /**
     * IDS_U1 has 5 elements. Its last four, 2130969414 and 2130969416 to 2130969418, also appear
     * in IDS_a2.
     */
    public static final int[] IDS_U1 = {
            2130968660, 2130969414, 2130969416, 2130969417, 2130969418
    };
    public static final int[] IDS_V1 = {
            2130969222, 2130969392
    };
    public static final int[] IDS_W1 = {
            16843017, 16843264, 2130969195
    };
    /**
     * IDS_a2 has 9 elements, positions 0 to 8.
     */
    public static final int[] IDS_a2 = {
            2130969414, 2130969416, 2130969417, 2130969418, 2130969579, 2130969581, 2130969582, 2130969584,
            2130969586
    };
    public static final int[] IDS_b2 = {
            2130969247, 2130969255, 2130969974, 2130969976, 2130969977
    };
    public static final int[] IDS_c2 = {
            2130968907, 2130968908, 2130968923, 2130969253, 2130969257
    };
    /**
     * IDS_d2 has 5 elements. It ends with 2130968660, a value that also appears in many other
     * arrays here, such as IDS_T, IDS_V and IDS_R4.
     */
    public static final int[] IDS_d2 = {
            2130968653, 2130968654, 2130968655, 2130968656, 2130968660
    };
    public static final int[] IDS_e2 = {
            2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424
    };
    public static final int[] IDS_f2 = {
            16843296, 16843916, 2130969056, 2130969712, 2130969713, 2130969714, 2130969715
    };
    /**
     * IDS_n2 has 24 elements, positions 0 to 23. Its run 16843191 to 16843194 also opens IDS_h3,
     * and it holds 2130968951, the value that IDS_x4 skips.
     */
    public static final int[] IDS_n2 = {
            16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968660,
            2130968661, 2130968951, 2130969064, 2130969228, 2130969230, 2130969232, 2130969233, 2130969235,
            2130969236, 2130969575, 2130969644, 2130969676, 2130969687, 2130969759, 2130969760, 2130969944
    };
    /**
     * IDS_L2 has 6 elements and IDS_S2 has 8. Both start with 16842766 and 16843027, and both
     * contain 2130969260, 2130969676 and 2130969687.
     */
    public static final int[] IDS_L2 = {
            16842766, 16843027, 2130968733, 2130969260, 2130969676, 2130969687
    };
    public static final int[] IDS_S2 = {
            16842766, 16843027, 2130968764, 2130969260, 2130969671, 2130969676, 2130969687, 2130969718
    };
    public static final int[] IDS_X2 = {
            16843277, 2130968660, 2130969010, 2130969011, 2130969012, 2130969013, 2130969563, 2130969629,
            2130970032, 2130970033, 2130970034
    };
    /**
     * IDS_h3 has 10 elements, positions 0 to 9.
     */
    public static final int[] IDS_h3 = {
            16843191, 16843192, 16843193, 16843194, 2130969269, 2130969283, 2130969284, 2130969291,
            2130969292, 2130969297
    };
    /**
     * IDS_s3 has 13 elements, positions 0 to 12.
     */
    public static final int[] IDS_s3 = {
            16843237, 2130968741, 2130968766, 2130968768, 2130968769, 2130968770, 2130968771, 2130969644,
            2130969676, 2130969687, 2130969749, 2130969759, 2130969760
    };
    /**
     * IDS_t3 has 11 elements. Both elements of IDS_K3 appear here, and so does the only element of
     * IDS_e5.
     */
    public static final int[] IDS_t3 = {
            16843015, 2130968725, 2130968727, 2130968729, 2130968730, 2130968736, 2130968757, 2130968773,
            2130969082, 2130969089, 2130969995
    };
    public static final int[] IDS_E3 = {
            2130969750, 2130969751
    };
    public static final int[] IDS_F3 = {
            2130969030, 2130969032, 2130969033, 2130969035, 2130969313
    };
    public static final int[] IDS_K3 = {
            2130968736, 2130969995
    };
    /**
     * IDS_N3 has exactly 2 elements: the pair 2130969676 and 2130969687 that recurs across this
     * class.
     */
    public static final int[] IDS_N3 = {
            2130969676, 2130969687
    };
    public static final int[] IDS_Q3 = {
            2130969009, 2130969758
    };
    public static final int[] IDS_T3 = {
            2130969902, 2130969903, 2130969904, 2130969905, 2130969963, 2130969964, 2130969965
    };
    public static final int[] IDS_U3 = {
            16843958, 16844144, 16844159, 2130969191, 2130969391
    };
    /**
     * IDS_a4 has 3 elements. Its last two also appear in IDS_U3.
     */
    public static final int[] IDS_a4 = {
            16842804, 16844159, 2130969391
    };
    public static final int[] IDS_e4 = {
            2130968660, 2130968809, 2130969300
    };
    public static final int[] IDS_f4 = {
            2130969411, 2130969413, 2130969557, 2130969770, 2130969928
    };
    public static final int[] IDS_l4 = {
            16843093, 16843097, 16843173, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098,
            2130969101, 2130969115, 2130969415, 2130969676
    };
    /**
     * IDS_m4 has 24 elements, positions 0 to 23.
     */
    public static final int[] IDS_m4 = {
            2130968615, 2130968660, 2130969064, 2130969223, 2130969224, 2130969231, 2130969267, 2130969268,
            2130969270, 2130969273, 2130969275, 2130969276, 2130969280, 2130969281, 2130969282, 2130969294,
            2130969295, 2130969296, 2130969297, 2130969304, 2130969305, 2130969308, 2130969485, 2130969487
    };
    public static final int[] IDS_n4 = {
            2130968821, 2130968932, 2130969093, 2130969100, 2130969102, 2130969103, 2130969203, 2130969204,
            2130969278, 2130969290, 2130969489, 2130969579, 2130969584, 2130969586, 2130969656, 2130969676,
            2130969687, 2130969766
    };
    /**
     * IDS_o4 has 38 elements, positions 0 to 37. Its first 4 are from the smaller band.
     */
    public static final int[] IDS_o4 = {
            16842931, 16842964, 16842973, 16843039, 2130968703, 2130969032, 2130969033, 2130969054,
            2130969064, 2130969078, 2130969203, 2130969268, 2130969271, 2130969274, 2130969275, 2130969276,
            2130969277, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288,
            2130969289, 2130969293, 2130969295, 2130969297, 2130969298, 2130969487, 2130969676, 2130969687,
            2130969745, 2130969762, 2130969763, 2130969764, 2130969765, 2130969953
    };
    /**
     * IDS_p4 has one element, so 0 is its only valid position.
     */
    public static final int[] IDS_p4 = {
            2130969450
    };
    public static final int[] IDS_r4 = {
            2130969493, 2130969999
    };
    public static final int[] IDS_s4 = {
            2130969262
    };
    public static final int[] IDS_t4 = {
            2130968692
    };
    /**
     * IDS_v4 has 17 elements, positions 0 to 16, and its first 4 are from the smaller band.
     */
    public static final int[] IDS_v4 = {
            16842804, 16843039, 16843087, 16843088, 2130968660, 2130969018, 2130969020, 2130969064,
            2130969194, 2130969212, 2130969387, 2130969388, 2130969557, 2130969759, 2130969760, 2130969874,
            2130969926
    };
    /**
     * IDS_w4 has 29 elements, positions 0 to 28, and its first 7 are from the smaller band.
     */
    public static final int[] IDS_w4 = {
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968628,
            2130968629, 2130968643, 2130968650, 2130968660, 2130968811, 2130968899, 2130969019, 2130969199,
            2130969203, 2130969212, 2130969237, 2130969314, 2130969625, 2130969626, 2130969658, 2130969659,
            2130969661, 2130969767, 2130969778, 2130969994, 2130970008
    };
    /**
     * IDS_x4 has 10 elements from 2130968946 to 2130968956, but the range has a gap: 2130968951 is
     * missing here and appears in IDS_n2.
     */
    public static final int[] IDS_x4 = {
            2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968952, 2130968953, 2130968954,
            2130968955, 2130968956
    };
    public static final int[] IDS_I4 = {
            2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130969676,
            2130969687, 2130969759, 2130969760
    };
    /**
     * IDS_J4 has 8 elements. It opens with the same five values as IDS_V and ends with the
     * recurring pair 2130969676 and 2130969687.
     */
    public static final int[] IDS_J4 = {
            16843039, 16843040, 16843840, 2130968660, 2130968686, 2130968945, 2130969676, 2130969687
    };
    /**
     * IDS_P4 has 41 elements, positions 0 to 40, and its first 6 are from the smaller band.
     */
    public static final int[] IDS_P4 = {
            16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968758, 2130969201,
            2130969202, 2130969303, 2130969306, 2130969494, 2130969899, 2130969900, 2130969901, 2130969906,
            2130969907, 2130969908, 2130969912, 2130969913, 2130969914, 2130969915, 2130969916, 2130969920,
            2130969921, 2130969922, 2130969923, 2130969958, 2130969959, 2130969960, 2130969962, 2130969966,
            2130969967, 2130969968, 2130969969, 2130969970, 2130969971, 2130969972, 2130969973, 2130969975,
            2130969977
    };
    public static final int[] IDS_Q4 = {
            2130969721, 2130969722, 2130969723
    };
    /**
     * IDS_R4 has 10 elements, positions 0 to 9.
     */
    public static final int[] IDS_R4 = {
            16843039, 2130968613, 2130968631, 2130968657, 2130968660, 2130968661, 2130969064, 2130969476,
            2130969676, 2130969687
    };
    public static final int[] IDS_c5 = {
            2130970021
    };
    public static final int[] IDS_e5 = {
            2130969995
    };
    public static final int[] IDS_f5 = {
            16842754, 16842994, 16843087
    };
    /**
     * IDS_g5 has 27 elements, positions 0 to 26. They are almost consecutive, but 2130969805 and
     * 2130969808 are missing.
     */
    public static final int[] IDS_g5 = {
            2130969783, 2130969784, 2130969785, 2130969786, 2130969787, 2130969788, 2130969789, 2130969790,
            2130969791, 2130969792, 2130969793, 2130969794, 2130969795, 2130969796, 2130969797, 2130969798,
            2130969799, 2130969800, 2130969801, 2130969802, 2130969803, 2130969804, 2130969806, 2130969807,
            2130969809, 2130969810, 2130969811
    };
    public static final int[] IDS_I5 = {
            2130969882
    };
    /**
     * IDS_K5 is the largest array, with 75 elements at positions 0 to 74, and its first 7 are from
     * the smaller band.
     */
    public static final int[] IDS_K5 = {
            16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968708,
            2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716,
            2130968717, 2130968718, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964,
            2130968996, 2130968997, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075,
            2130969076, 2130969077, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088,
            2130969090, 2130969091, 2130969099, 2130969206, 2130969207, 2130969208, 2130969209, 2130969215,
            2130969216, 2130969217, 2130969218, 2130969219, 2130969592, 2130969593, 2130969594, 2130969595,
            2130969596, 2130969606, 2130969607, 2130969608, 2130969615, 2130969616, 2130969617, 2130969676,
            2130969687, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744,
            2130969775, 2130969776, 2130969777
    };
    /**
     * IDS_g7 has 3 elements and starts with 16842804, the same value that opens IDS_k7.
     */
    public static final int[] IDS_g7 = {
            16842804, 2130969079, 2130969080
    };
    /**
     * IDS_k7 has 9 elements, positions 0 to 8. It is the last field, and the class ends after it.
     */
    public static final int[] IDS_k7 = {
            16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968660,
            2130969704
    };
}
