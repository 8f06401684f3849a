// Stand-in for the TNK reward-ad SDK's ad record (AdListVo).
package com.tnkfactory.ad.off.data

class AdListVo
