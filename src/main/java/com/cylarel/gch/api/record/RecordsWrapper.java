/*
 * Holds the response body shared by the RecordApi calls; it extends DataDto, and any field that
 * the parsed body does not set keeps its default null.
 */
package com.cylarel.gch.api.record;

import com.cylarel.gch.entity.RecordProject;
import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.entity.record.RecordDynamic;

import java.util.List;

public class RecordsWrapper extends DataDto{
    /**
     * record holds a single entry, while records holds a list of the same type.
     */
    public RecordProject record;

	public List<RecordProject> records;

	public List<RecordDynamic> recordtweets;

	public List<RecordDynamic> historys;

	public RecordDynamic recordtweet;

	public List<DynamicUser> stars;

	/**
	 * recordcomments and recordHotComments share the DynamicCommentz element type.
	 */
	public List<DynamicCommentz> recordcomments;

	public List<DynamicCommentz> recordHotComments;

	public List<RecordDynamic> favorites;

	public List<RecordDynamic> relationTweets;
}
