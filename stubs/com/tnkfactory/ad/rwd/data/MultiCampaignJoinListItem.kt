// Stand-in for the TNK reward-ad SDK's joined-campaign record (MultiCampaignJoinListItem).
package com.tnkfactory.ad.rwd.data

class MultiCampaignJoinListItem
