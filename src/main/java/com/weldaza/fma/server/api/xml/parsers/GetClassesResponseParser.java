package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses GetClassesResult: Classes/Class.
 */
public class GetClassesResponseParser extends BaseItemsResultParser<GetClassesResponse> {

	public static XmlDataParser<GetClassesResponse> getParser() {
		return new GetClassesResponseParser();
	}

	@Override
	protected GetClassesResponse createResponse() {
		return new GetClassesResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, GetClassesResponse response) throws Exception {
		if (!"Classes".equals(name)) {
			return false;
		}
		// The keys below ignore case, because readItems builds its maps that way.
		for (Map<String, String> fields : readItems(parser, "Class")) {
			response.getClasses().add(toClassData(fields));
		}
		return true;
	}

	/**
	 * Also reads a workshop (ClassSchedule), whose start and end are StartDate and EndDate.
	 */
	ClassData toClassData(Map<String, String> fields) throws Exception {
		ClassData classData = new ClassData();
		classData.setId(parseInteger(fields.get("ID")));
		// Nested fields are read by dotted path, e.g. ClassDescription/Name becomes
		// "ClassDescription.Name".
		classData.setName(fields.get("ClassDescription.Name"));
		classData.setDescription(fields.get("ClassDescription.Description"));
		classData.setProgramId(parseInteger(fields.get("ClassDescription.Program.ID")));
		// containsKey makes a present StartDateTime win even when it is empty. StartDate is used
		// only when that key is absent.
		classData.setStartDateTime(parseDate(fields.containsKey("StartDateTime") ? fields.get("StartDateTime") : fields.get("StartDate")));
		classData.setEndDateTime(parseDate(fields.containsKey("EndDateTime") ? fields.get("EndDateTime") : fields.get("EndDate")));
		classData.setMaxCapacity(parseInteger(fields.get("MaxCapacity")));
		classData.setTotalBooked(parseInteger(fields.get("TotalBooked")));
		// A missing flag reads as false here.
		classData.setWaitlistAvailable(Boolean.parseBoolean(fields.get("IsWaitlistAvailable")));
		// The opposite default from the flags around it: a class counts as available unless the
		// text is exactly "false", so a missing field means available.
		classData.setAvailable(!"false".equals(fields.get("IsAvailable")));
		classData.setCanceled(Boolean.parseBoolean(fields.get("IsCanceled")));
		classData.setEnrolled(Boolean.parseBoolean(fields.get("IsEnrolled")));
		classData.setSubstitute(Boolean.parseBoolean(fields.get("Substitute")));
		classData.setStaffName(fields.get("Staff.Name"));
		classData.setLocationName(fields.get("Location.Name"));
		return classData;
	}
}
