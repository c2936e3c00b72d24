// 首页
var Home = { title: "首页", items: ["直播", "点播", "回看"] };
function showHome(page) { page.setTitle(Home.title); return Home.items.length; }
