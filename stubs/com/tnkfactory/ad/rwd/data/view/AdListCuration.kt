// Stand-in for the TNK reward-ad SDK's curation record (AdListCuration).
package com.tnkfactory.ad.rwd.data.view

class AdListCuration
