public class Constants {
  // Four of each tile: 0-8, 10-18 and 20-28 the three suits, 30-33 the winds, 34-36 the dragons.
  static final int[] tileSet = new int[136];

  static {
    int n = 0;
    for (int v = 0; v <= 36; v++) {
      if (v % 10 != 9) {
        for (int c = 0; c < 4; c++) {
          tileSet[n++] = v;
        }
      }
    }
  }

  // Indexed like HandAnalyzer.flags; an empty name is an item that evaluateYaku never sets.
  static final String[] yakuNames = {
    "門清", "平胡", "斷么九", "一般高", "", "槓上開花", "", "海底撈月", "", "帶么",
    "三色同順", "一氣通貫", "碰碰胡", "三暗刻", "三槓子", "七對子", "", "", "混一色", "全帶么",
    "三色同刻", "小三元", "混老頭", "清一色", "大三元", "大四喜", "三風刻", "字一色", "清老頭", "四暗刻",
    "四槓子", "國士無雙", "九蓮寶燈", "", "", "", "", "三元牌", "聽牌", "自摸",
    "雞胡"
  };

  static final int[] yakuPoints = {
    1, 2, 1, 1, 0, 1, 0, 1, 0, 1,
    2, 2, 4, 2, 4, 4, 0, 0, 4, 2,
    2, 4, 4, 8, 8, 16, 8, 16, 16, 8,
    16, 16, 16, 0, 0, 0, 0, 1, 1, 1,
    1
  };

  // Opponent energy for stages 0-3, before the multiplier.
  static final int[] rewards = {3000, 4000, 5000, 6000};

  // The claim word is read from columns 11-12 of the seat's layout row.
  static final int[][] positions = GameConfig.layoutTable;
}
