/*
 * Gives eleven LevelParams ranges background-parameter names: a flip, four dx bits, four dy bits,
 * a bit count and a progress value. Each constant holds the ParamRange read from its LevelParams
 * field when BgParams is initialised, and no two constants share a field.
 */
package com.telvonix.hamster.gfx.world.bg.params;

import com.telvonix.hamster.fluid.level.LevelParams;
import com.telvonix.hamster.fluid.level.ParamRange;

/**
 * Keys of the per-level parameter map that LevelProgress.buildBitmask fills from a map cell and
 * LevelParams.generate reads. Each key is one of the level parameter ranges: the bit count is
 * the challenge count (read raw), the progress is the weak cell share, and the others follow the
 * order that LevelParams declares them.
 */
public class BgParams {
  public static final ParamRange FLIP = LevelParams.poisonPerc;
  public static final ParamRange DX_BIT_1 = LevelParams.convC;
  public static final ParamRange DX_BIT_2 = LevelParams.boulderMode;
  public static final ParamRange DX_BIT_4 = LevelParams.convPoisonPerc;
  public static final ParamRange DX_BIT_8 = LevelParams.sz;
  public static final ParamRange DY_BIT_1 = LevelParams.poisonCellC;
  public static final ParamRange DY_BIT_2 = LevelParams.liqPerc;
  public static final ParamRange DY_BIT_4 = LevelParams.flowSpd;
  public static final ParamRange DY_BIT_8 = LevelParams.doorC;
  public static final ParamRange BIT_COUNT = LevelParams.challengeC;
  public static final ParamRange PROGRESS = LevelParams.weakInvPerc;
}
