package com.sylevia.indoormap.sdk.binary.v2;

import com.sylevia.indoormap.sdk.binary.OffsetPoint;

import java.util.List;

/**
 * The models of format 2: line models, each with its points, and point models.
 */
public class Model {
	private List<LineModelInfo> mLineModelList;
	private List<List<OffsetPoint>> mLinePointsList;
	private List<PointModel> mPointModelList;

	public Model(List<LineModelInfo> lineModelList, List<List<OffsetPoint>> linePointsList,
			List<PointModel> pointModelList) {
		mLineModelList = lineModelList;
		mLinePointsList = linePointsList;
		mPointModelList = pointModelList;
	}
}
