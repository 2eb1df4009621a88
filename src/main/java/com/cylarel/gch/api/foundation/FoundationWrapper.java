/*
 * Response payload shared by every FoundationApi call, with one slot for each kind of data: a
 * province and a list of provinces and cities, banners, districts, codes, records and favourites,
 * tweets and posts. A given call may fill only the fields it returns.
 */
package com.cylarel.gch.api.foundation;

import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.post.PostBean;
import com.cylarel.gch.entity.project_circle.DynamicNew;
import com.cylarel.gch.entity.record.RecordDynamic;
import com.cylarel.gch.storage.entity.area.District;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;

import java.util.List;

public class FoundationWrapper extends DataDto {

    public Province province;
    public List<Province> provincesCitys;
    public List<BannersEntity> banners;
    public List<District> districts;
    public List<Code> codes;
    public List<RecordDynamic> recordDynamics;
    public List<RecordDynamic> favorites;
    public List<DynamicNew> tweets;
    public List<PostBean> postBeans;
}
